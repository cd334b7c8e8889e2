package com.amazon.mls.nexus.internal;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.Priority;
import com.amazon.mls.nexus.NexusLoggerConfig;
import com.amazon.mls.sushi.SushiLogger;

/**
 * Use this class to obtain a {@link INexusLogger}.
 */
public class NexusLoggerFactory {

    private static class DummyInstanceHolder {
        private static INexusLogger INSTANCE = new DummyNexusLogger();
    }

    /**
     * The holder defers building the real logger until it is first needed, and builds it only
     * once.
     */
    private static class RealInstanceHolder {
        private static INexusLogger INSTANCE = new NexusLoggerImpl(
                new SushiLogger((NexusLoggerConfig) MlsLogger.getMlsConfig().getConfiguration(
                        NexusLoggerConfig.class), Priority.ULTRA));
    }

    private NexusLoggerFactory() {
        // this is meant to be a static class
    }

    /**
     * Obtain a {@link INexusLogger} to add Nexus events to upload. If Nexus isn't configured
     * properly, will return a dummy implementation that pretends to succeed when {@link INexusLogger#log(com.amazon.mls.nexus.NexusEvent)}
     * is called.
     * @return Returns the shared {@link INexusLogger} instance
     */
    public static INexusLogger getNexusLogger() {
        final NexusLoggerConfig logConfig = (NexusLoggerConfig) MlsLogger.getMlsConfig().getConfiguration(NexusLoggerConfig.class);
        // The config is checked on every call, but once the real instance exists it is kept even
        // if the config later disappears.
        return logConfig == null ? DummyInstanceHolder.INSTANCE : RealInstanceHolder.INSTANCE;
    }
}
