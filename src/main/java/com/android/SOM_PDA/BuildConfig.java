package com.android.SOM_PDA;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.SOM_PDA";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "9764";
  public static final int VERSION_CODE = 9764;
}
