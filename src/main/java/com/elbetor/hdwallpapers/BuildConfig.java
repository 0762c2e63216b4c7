package com.elbetor.hdwallpapers;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String PACKAGE_NAME = "com.example_vendor.russia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1";
  public static final int APP_ID = 190;
  public static final String API_URL = "http://wp.vendor.example:3000/";
  public static final String IMAGE_URL = "http://wp.vendor.example/";
  public static final String API_MENU_URL = "http://wp.vendor.example:3000/";
}
