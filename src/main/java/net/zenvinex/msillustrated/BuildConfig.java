package net.zenvinex.msillustrated;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.zenvinex.msillustrated";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sanliuling";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "";
}
