package com.amazon.mls.api;

import com.amazon.mls.api.internal.BufferedLogger;
import com.amazon.mls.api.internal.LoggerBridge;
import com.amazon.mls.api.loggers.Logger;
import com.amazon.mls.config.ConfigurationApi;

/**
 * The LoggingApi class holds the {@link Logger} that will be used by the application. 
 *
 */
public class LoggingApi {
  private final Logger loggerBridge;

  /**
   * Returns the shared logger instance.
   */
  public static Logger getLogger() {
    return LoggingApi.InstanceHolder.INSTANCE.loggerBridge;
  }

  Logger getLoggerBridge() {
    return loggerBridge;
  }

  LoggingApi(ConfigurationApi config) {
    // Every log call goes through a BufferedLogger that wraps the LoggerBridge; both are built
    // from the same configuration.
    this.loggerBridge = new BufferedLogger(config, new LoggerBridge(config));
  }

  /**
   * The holder class defers creating the instance until getLogger is first called, and class
   * initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    private static LoggingApi INSTANCE = new LoggingApi(ConfigurationApi.getInstance());
  }
}
