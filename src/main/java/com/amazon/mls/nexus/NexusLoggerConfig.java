package com.amazon.mls.nexus;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.nexus.utils.TestUtils;
import com.amazon.mls.sushi.SushiLoggerConfig;
import com.amazon.mls.sushi.internal.util.FileUtils;

/**
 * Configuration of Nexus upload behavior.
 */
public class NexusLoggerConfig extends SushiLoggerConfig {

    private static final String NEXUS_DIR_NAME = "nexus";

    /**
     * Constructor to configure log upload.
     * @param sourceGroup Source group for client log uploads
     */
    public NexusLoggerConfig(final String sourceGroup) {
        // Events go to a nexus subdirectory of the MLS directory; this needs the MLS config to be
        // set up before construction.
        super(getSourceGroup(sourceGroup), FileUtils.getChildPath(MlsLogger.getMlsConfig().getRunSettings().getMlsDir(), NEXUS_DIR_NAME));
    }

    /**
     * Internal helper to obtain the actual source group based on test or not
     *
     * @param sourceGroup Source group used when not under test
     * @return Source group string
     */
    private static String getSourceGroup(final String sourceGroup) {
        final TestUtils utils = new TestUtils(MlsLogger.getMlsConfig().getRunSettings().getContext());
        // Under test the caller's source group is ignored and replaced by the test source group.
        return utils.isUnderTest() ? utils.getTestSourceGroup() : sourceGroup;
    }
}
