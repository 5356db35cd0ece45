/*
 * Plain holder of about-page and support text; every field starts as an empty string.
 */
package model;

/** 关于与客服信息。 */
public class ServiceInfo {
    public String version = "";
    public String phone = "";
    public String qq = "";
    public String serviceUrl = "";
    public String description = "";
    public String footnote = "";
}
