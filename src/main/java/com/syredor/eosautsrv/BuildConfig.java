package com.syredor.eosautsrv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syredor.eosautsrv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 43700;
  public static final String VERSION_NAME = "43.70.0";
}
