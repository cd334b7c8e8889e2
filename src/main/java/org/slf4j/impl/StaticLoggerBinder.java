/*
 * Supplies slf4j's static binding: slf4j calls getSingleton and then getLoggerFactory to find
 * where loggers come from. One binder exists per process and holds one WFMLoggerFactory for its
 * whole lifetime, so every logger in the app is made by the same factory.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The binding that slf4j 1.7 looks up by this name: it makes {@link WFMLoggerFactory} the app's
 * logger factory, so every {@code LoggerFactory.getLogger} call logs through android.util.Log.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {
    /**
     * Created when the class loads, before slf4j's first request, so getSingleton never returns
     * null.
     */
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * The slf4j API version this binding is compiled against.
     */
    public static String REQUESTED_API_VERSION = "1.7";

    /**
     * A single factory instance, handed out on every getLoggerFactory call.
     */
    private final ILoggerFactory loggerFactory = new WFMLoggerFactory();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        // Only the class name is reported; slf4j uses it in its diagnostics.
        return WFMLoggerFactory.class.getName();
    }
}
