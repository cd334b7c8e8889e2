/*
 * Static facade with no state of its own; every call goes to the MlsConfig instance, so all
 * callers see the same configuration.
 */
package com.amazon.mls.core;

import com.amazon.mls.core.configuration.MlsConfig;

/**
 * Entry point of the MLS core: gives access to the shared {@link MlsConfig}, whose run settings
 * must be set before any logger of the core is used.
 */
public final class MlsLogger {

    private MlsLogger() {
        // this is meant to be a static class
    }

    /**
     * @return the configuration shared by every MLS logger
     */
    public static MlsConfig getMlsConfig() {
        return MlsConfig.getInstance();
    }
}
