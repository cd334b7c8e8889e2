package com.amazon.mls.sushi;

import com.amazon.mls.core.configuration.BaseConfig;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.util.Strings;

import java.io.File;

/**
 * MLS configuration object for Sushi Uploads.
 */
public class SushiLoggerConfig extends BaseConfig {

    private final String sourceGroup;

    /**
     * Constructor to configure log upload.
     *  @param sourceGroup Source group for client log uploads
     * @param parentDir The directory in which to write log files
     */
    public SushiLoggerConfig(final String sourceGroup, final File parentDir) {
        // The parent directory is handed to the base class before the source group is checked, and
        // is dereferenced in the log line below, so a null parentDir fails there if the base class
        // allows it.
        super(parentDir);
        // An empty group is rejected as well as null.
        if (Strings.isNullOrEmpty(sourceGroup)) {
            throw new IllegalArgumentException("Sushi source group cannot be null or empty.");
        }

        this.sourceGroup = sourceGroup;
        LogcatProxy.log("SushiLoggerConfig created with source group '" + sourceGroup + "' and parentDir '" + parentDir.getAbsolutePath() + "'");
    }

    /**
     * Returns the config's Sushi source group, i.e. the grouping of logs that were uploaded
     * to Sushi under this config.
     *
     * @return Source group string
     */
    public String getSourceGroup() {
        return sourceGroup;
    }
}
