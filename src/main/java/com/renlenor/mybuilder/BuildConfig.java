package com.renlenor.mybuilder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renlenor.monat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "monat";
  public static final int VERSION_CODE = 434;
  public static final String VERSION_NAME = "2.7.5.13";
}
