/*
 * Mutable record shared by several announcement-like screens. The constructor turns null text
 * arguments into empty strings, and the remaining string fields start empty.
 */
package model;

/** 公告、新闻、启动弹窗、客服入口或协议/关于文本（按 type 区分）。 */
public class Announcement {
    public String id;
    public String title;
    public String content;
    public String date;
    /** 1 = 显示。 */
    public int status;
    public String url = "";
    public String linkUrl = "";
    public String jumpUrl = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public String type = "";
    public String jumpType = "";
    /**
     * intervalMinutes and maxShowCount default to 0 when they are not set.
     */
    public int intervalMinutes;
    public int maxShowCount;

    public Announcement(String id, String title, String content, String date, int status) {
        this.id = id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.date = date == null ? "" : date;
        this.status = status;
    }
}
