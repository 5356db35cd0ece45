/*
 * Mutable sub-account holder. category defaults to 0, which falls under the plain case.
 */
package model;

/** 小号；category 2 = 出售中，3 = 已回收，其他 = 普通。 */
public class PlatformAccount {
    public String id = "";
    public String name = "";
    public int category;
}
