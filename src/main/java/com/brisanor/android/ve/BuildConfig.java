package com.brisanor.android.ve;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mx.com.macmillan.castillo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "castillo";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.5";
  public static final int INFO_SCREEN_SLIDES = 2;
}
