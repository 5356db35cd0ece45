package model;

/** 列表项占位类型。 */
public class SdkItem {
}
