package com.norterio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.norterio.app";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "2.4.5";

  public static final int VERSION_CODE = 34;

  public static final String EMAS_APP_KEY = "YOUR_EMAS_APP_KEY";

  public static final String EMAS_APP_SECRET = "YOUR_EMAS_APP_SECRET";

  public static final String XIAOMI_APP_ID = "";

  public static final String XIAOMI_APP_KEY = "";

  public static final String OPPO_APP_KEY = "";

  public static final String OPPO_APP_SECRET = "";

  public static final String MEIZU_APP_ID = "";

  public static final String MEIZU_APP_KEY = "";

  public static final String HONOR_APP_ID = "";

  public static final String VIVO_APP_ID = "";
}
