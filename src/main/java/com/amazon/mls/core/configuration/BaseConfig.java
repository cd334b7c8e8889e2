/*
 * Holds the one setting that every logger configuration shares. It is checked once, at
 * construction, and fixed after that, so subclasses only add their own settings.
 */
package com.amazon.mls.core.configuration;

import java.io.File;

/**
 * Base of the configurations of the MLS loggers. Each logger keeps its files below its own parent
 * directory; {@link MlsConfig#enableLogger(BaseConfig)} keys the enabled loggers by the concrete
 * class of their configuration.
 */
public abstract class BaseConfig {

    private final File parentDir;

    /**
     * @param parentDir the directory in which the logger writes its files; must not be null
     */
    protected BaseConfig(final File parentDir) {
        // Failing here, rather than when the first file is written, reports a bad configuration
        // where it is built.
        if (parentDir == null) {
            throw new IllegalArgumentException("The parent directory of a logger configuration cannot be null.");
        }
        this.parentDir = parentDir;
    }

    /**
     * @return the directory in which the logger writes its files
     */
    public File getParentDir() {
        return parentDir;
    }
}
