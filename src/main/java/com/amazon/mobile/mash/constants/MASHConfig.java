package com.amazon.mobile.mash.constants;

/**
 * MASHConfig exposes various config options
 */
public final class MASHConfig {


  /**
   * MASH API version
   */
  public static final String MASH_API_VERSION = "1.12.0";

  /**
   * URL interceptor version
   */
  public static final int MASH_URL_INTERCEPTER_VERSION = 4;

  /**
   * APP Context Schema Version
   */
  public static final String APP_CONTEXT_SCHEMA_VERSION = "1.6";

  /**
   * Holds constants only, so no instances.
   */
  private MASHConfig() {}


}
