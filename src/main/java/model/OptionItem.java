/*
 * Immutable menu entry whose fields are all fixed at construction. A null argument becomes an
 * empty string, so readers can call string methods without null checks.
 */
package model;

/** 导航或设置项；icon 为 "res:<drawable 名>" 或图片地址。 */
public class OptionItem {
    public final String key;
    public final String title;
    public final String value;
    public final String icon;
    public final String alias;

    public OptionItem(String key, String title, String value, String icon, String alias) {
        this.key = key == null ? "" : key;
        this.title = title == null ? "" : title;
        this.value = value == null ? "" : value;
        this.icon = icon == null ? "" : icon;
        this.alias = alias == null ? "" : alias;
    }
}
