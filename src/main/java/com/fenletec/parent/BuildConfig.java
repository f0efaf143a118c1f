package com.fenletec.parent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenletec.parent";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 29806358;
  public static final String VERSION_NAME = "0.1-M3";
  public static final String MAPBOX_TOKEN = "YOUR_MAPBOX_TOKEN";
}
