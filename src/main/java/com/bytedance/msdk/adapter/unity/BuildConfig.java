package com.bytedance.msdk.adapter.unity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.msdk.adapter.unity";
  @Deprecated
  public static final String APPLICATION_ID = "com.bytedance.msdk.adapter.unity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.7.0";
  public static final String ADMOB_VERSION_ADAPTER = "17.2.0";
}
