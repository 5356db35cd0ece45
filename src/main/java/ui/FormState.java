/*
 * Mutable holder; its strings start empty and its flags start false.
 */
package ui;

/** 打开协议页时暂存的登录表单输入。 */
public class FormState {
    public boolean saved;
    public String account = "";
    public String credential = "";
    public boolean agreed;
}
