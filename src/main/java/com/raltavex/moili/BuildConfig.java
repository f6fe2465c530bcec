package com.raltavex.moili;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raltavex.moili";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.9.6";
  public static final int VERSION_CODE = 1028;
}
