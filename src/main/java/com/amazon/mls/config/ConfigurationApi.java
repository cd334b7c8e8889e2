package com.amazon.mls.config;

import com.amazon.mls.config.loggers.LoggerFactory;
import com.amazon.mls.config.loggers.defaults.DefaultLoggerFactory;
import com.amazon.mls.config.metadata.EmptyMetadata;
import com.amazon.mls.config.metadata.EventMetadata;
import com.amazon.mls.config.settings.EndpointStage;
import com.amazon.mls.config.settings.RuntimeSettings;
import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.configuration.MlsConfig;
import com.amazon.mls.core.configuration.RunSettings;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.nexus.NexusLoggerConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point to set up the basic functionality of MLS.
 *
 * <p><b>You must call {@link GlobalInstanceBuilder#buildOnce()} before using any of the
 * logging functionality.</b></p>
 */
public class ConfigurationApi {
    /**
     * Replaces the application id as source group whenever the endpoint stage is PREPROD.
     */
    static final String PREPROD_SOURCE_GROUP = ".mls.nexus.msh.preprod";

    /**
     * Written only under initializationLock; the getters below read it without the lock.
     */
    private boolean isConfigured = false;
    /**
     * Copy-on-write lets the notification loop iterate safely while listeners are added.
     */
    private CopyOnWriteArrayList<InitializationListener> initializationListeners = new CopyOnWriteArrayList<InitializationListener>();
    private final Object initializationLock = new Object();

    private LoggerFactory loggerFactory = null;
    private RuntimeSettings runtimeSettings = null;
    private EventMetadata eventMetadata = null;


    private ConfigurationApi() { }

    /**
     * Listener interface for notifying objects upon initialization completion.
     */
    public interface InitializationListener {
        void initializationComplete();
    }

    private static final class InstanceHolder {
        /**
         * Created lazily on the first getInstance() call, with thread-safe class initialization.
         */
        private static ConfigurationApi INSTANCE = new ConfigurationApi();
    }

    /**
     * Obtain a reference to the single `ConfigurationApi` instance used by MLS.
     * @return Global `ConfigurationApi` instance.
     */
    public static ConfigurationApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addInitializationListener(InitializationListener initializationListener) {
        // Holding the lock closes the race with buildOnce: a listener added now either sees
        // isConfigured true and fires at once, or is in the list before the loop runs, so it is
        // notified exactly once.
        synchronized (initializationLock) {
            this.initializationListeners.add(initializationListener);
            if (this.isConfigured) {
                // Runs on the caller's thread while holding initializationLock.
                initializationListener.initializationComplete();
            }
        }
    }

    public boolean isConfigured() {
        synchronized (initializationLock) {
            return this.isConfigured;
        }
    }

    public RuntimeSettings getRuntimeSettings() {
        // Returns null until buildOnce has finished, so callers must handle null.
        if (this.isConfigured) {
            return this.runtimeSettings;
        } else {
            return null;
        }
    }

    public EventMetadata getEventMetadata() {
        if (this.isConfigured) {
            return this.eventMetadata;
        } else {
            return null;
        }
    }

    public LoggerFactory getLoggerFactory() {
        if (this.isConfigured) {
            return this.loggerFactory;
        } else {
            return null;
        }
    }

    public static class GlobalInstanceBuilder {
        private RuntimeSettings runtimeSettings;
        private EventMetadata eventMetadata;
        private LoggerFactory loggerFactory;

        /**
         * Create a MLS instance with basic global data configured
         *
         * <p>Usage:</p>
         * <pre>
         * ConfigurationApi.GlobalInstanceBuilder builder = new ConfigurationApi.GlobalInstanceBuilder(settings);
         * EventMetadata metadata = new EmptyMetadata();
         * builder.withEventMetadata(metadata).buildOnce();
         * </pre>
         *
         * @param runtimeSettings settings used to configure the transport; must not be null
         */
        public GlobalInstanceBuilder(RuntimeSettings runtimeSettings) {
            if (runtimeSettings == null) {
                throw new IllegalArgumentException("MLS can't run with a null RuntimeSettings.");
            }
            this.runtimeSettings = runtimeSettings;
            // Default metadata and factory keep every field non-null unless overridden.
            this.eventMetadata = new EmptyMetadata();
            this.loggerFactory = new DefaultLoggerFactory();
        }

        /**
         * Set or override the given EventMetadata container.
         *
         * @param eventMetadata metadata container to use; must not be null
         * @return this instance for method chaining
         */
        public GlobalInstanceBuilder withEventMetadata(EventMetadata eventMetadata) {
            if (eventMetadata == null) {
                throw new IllegalArgumentException("MLS can't run with a null EventMetadata.");
            }
            this.eventMetadata = eventMetadata;
            return this;
        }

        /**
         * This builder defaults to using a {@link DefaultLoggerFactory} for all loggers.
         * This method allows the client to use a custom LoggerFactory implementation.
         *
         * @param loggerFactory factory to use; must not be null
         *
         * @return this instance for method chaining
         */
        public GlobalInstanceBuilder withCustomLoggerFactory(LoggerFactory loggerFactory) {
            if (loggerFactory == null) {
                throw new IllegalArgumentException("MLS can't run with a null LoggerFactory. Please consider leaving MLS use the default LoggerFactory!");
            }
            this.loggerFactory = loggerFactory;
            return this;
        }


        /**
         * Perform global initialization - this should be called at least once per application.
         *
         * <p>You can call buildOnce many times; only the first call will do anything.</p>
         *
         * @return The singleton instance of ConfigurationApi
         */
        public ConfigurationApi buildOnce() {
            ConfigurationApi configurationApi = ConfigurationApi.getInstance();

            // The lock makes sure only the first caller initializes; later calls return at once,
            // even with different settings.
            synchronized (configurationApi.initializationLock) {
                if (configurationApi.isConfigured) {
                    return ConfigurationApi.getInstance();
                }

                // Runs before isConfigured is set; its failures are suppressed, so configuration
                // still completes even if the transport is missing.
                initializeTransport(this.runtimeSettings);


                configurationApi.runtimeSettings = this.runtimeSettings;
                configurationApi.eventMetadata = this.eventMetadata;
                configurationApi.loggerFactory = this.loggerFactory;
                configurationApi.isConfigured = true;

                /**
                 * Inform all of the registered listeners that we have been initialized
                 */
                for (InitializationListener initializationListener : configurationApi.initializationListeners) {
                    // Listeners run synchronously under the lock; a listener that blocks or throws
                    // affects buildOnce.
                    initializationListener.initializationComplete();
                }


                return configurationApi;
            }
        }

        private void initializeTransport(RuntimeSettings runtimeSettings) {
            try {
                MlsConfig mlsConfig = MlsLogger.getMlsConfig();
                mlsConfig.setRunSettings(new RunSettings.Builder(runtimeSettings.getAndroidContext())
                        .withMaxStorageSizeBytes(runtimeSettings.getMaxStorageSizeBytes())
                        .withNumberOfThreads(runtimeSettings.getNumberOfThreads())
                        .build());

                String sourceGroup = runtimeSettings.getApplicationId();
                if (runtimeSettings.getEndpointStage() == EndpointStage.PREPROD) {
                    sourceGroup = ConfigurationApi.PREPROD_SOURCE_GROUP;
                }

                LogcatProxy.logForAutomation("Configuring Nexus logger with source group: " + sourceGroup);

                mlsConfig.enableLogger(
                        new NexusLoggerConfig(sourceGroup));
            } catch (Exception e) {
                // Failure to configure the Nexus Transport is logged and suppressed
                LogcatProxy.log(LogLevel.ERROR, "Failed to configure MLS Transport. Suppressing the Exception!", e);
            }
        }
    }
}
