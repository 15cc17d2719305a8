package mobi.ixlarel.trafficalert;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobi.ixlarel.speedcameraalert.auckland";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "auckland";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "8.0";
  // Fields from product flavor: auckland
  public static final boolean MPH = false;
}
