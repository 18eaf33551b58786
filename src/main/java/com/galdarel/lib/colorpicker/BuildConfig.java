package com.galdarel.lib.colorpicker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  @Deprecated
  public static final String APPLICATION_ID = "com.galdarel.lib.colorpicker";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.9";
  // Library project base package name.
  public static final String LIBRARY_PACKAGE_NAME = "com.galdarel.lib.colorpicker";
}
