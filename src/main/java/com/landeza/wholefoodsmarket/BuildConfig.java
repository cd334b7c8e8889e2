package com.landeza.wholefoodsmarket;

/**
 * Build constants of the app; this is a release build.
 */
public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
}
