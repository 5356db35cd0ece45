package login;

/** 面板状态占位。 */
public class PanelState {
}
