package com.amazon.mls.core.configuration;

import com.amazon.mls.core.exceptions.ConfigurationException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.weblab.MlsWeblabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class MlsConfig {
    /**
     * This is returned by getAppContext when no context has been set, so callers never receive
     * null.
     */
    private static final AppContext DEFAULT_APP_CONTEXT = new AppContext.Builder().build();

    private final Object lock = new Object();

    private AppContext appContext;
    private RunSettings runSettings;
    private final HashMap<Class, BaseConfig> enabledLoggers = new HashMap<>();
    private List<RunSettingsListener> runSettingsListeners = new ArrayList<>();

    private MlsConfig() {
    }

    public static MlsConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /*
     *  Warning: RunSettings can be initialized by the parent application using Mls (i.e. mShop).
     *  We don't allow the MlsSdk to change these settings afterwards to avoid conflicts or race
     *  conditions.
     *
     *  An attempt to override the run settings throws on debug builds; otherwise it is logged
     *  and the current settings are kept.
     */
    public boolean setRunSettings(final RunSettings runSettings) {
        boolean result;
        synchronized (lock) {
            // Only the first non-null settings are accepted. Listeners are notified while the lock
            // is held and before the Weblabs are initialized.
            if (this.runSettings == null && runSettings != null) {
                this.runSettings = runSettings;
                result = true;
                notifyRunSettingsListeners();
                // then initialize the MLS Weblabs
                MlsWeblabs.getInstance(runSettings.getContext());
            } else if (this.runSettings == null) {
                throw new IllegalArgumentException("MLS can't start with a null configuration!");
            } else if (runSettings.isDebugBuild()){
                throw new IllegalStateException("There was an attempt to override the MLS " +
                        "RunSettings! This should be done only once by the parent application.");
            } else {
                result = false;
                LogcatProxy.log(LogLevel.ERROR, "Attempted to override the RunSettings for MLS. " +
                        "Configuring MLS must be done at application level only once. " +
                        String.format("Keeping the current values: %s. " +
                                "The discarded values are: %s.", this.runSettings.toString(), runSettings.toString()));
            }
        }
        return result;
    }

    /**
     * Some MLS loggers may want to apply a different {@link AppContext} when collecting and
     * signing the results.
     */
    public void setAppContext(final AppContext appContext) {
        synchronized (lock) {
            // A null value is allowed and makes getAppContext fall back to the default context
            // again.
            this.appContext = appContext;
        }
    }

    /**
     * Individual MLS loggers may check every time the RunSettings to provide input to internal MLS components.
     * Any such change should take place before the logger is running (i.e. when it's initializing).
     *
     * @return The current instance of the RunSettings.
     */
    public RunSettings getRunSettings() throws ConfigurationException {
        synchronized (lock) {
            if (runSettings == null) {
                throw new ConfigurationException("Mls can't be used with a null RunSettings " +
                        "configuration.");
            }
            return runSettings;
        }
    }

    /**
     * Individual MLS loggers may or may not check for the {@link AppContext}.
     *
     * @return The current Application context.
     */
    public AppContext getAppContext() {
        synchronized (lock) {
            return (appContext == null) ? DEFAULT_APP_CONTEXT : appContext;
        }
    }

    /**
     * Loggers should keep track of the settings they receive so that the MLS core components
     * can prepare and configure their internal components for them based on this info.
     *
     * @return true if the configuration was taken into account for the first time
     * by this manager.
     */
    public boolean enableLogger(final BaseConfig loggerConfig) {
        synchronized (lock) {
            boolean result = false;
            // Loggers are keyed by the concrete config class, so a second config of the same class
            // is ignored and the first one is kept.
            if (!enabledLoggers.containsKey(loggerConfig.getClass())) {
                enabledLoggers.put(loggerConfig.getClass(), loggerConfig);
                result = true;
            }
            return result;
        }
    }

    /**
     * This throws unless enableLogger was called before with a config whose runtime class is
     * exactly this one.
     */
    public BaseConfig getConfiguration(Class loggerConfigurationType) throws ConfigurationException {
        synchronized (lock) {
            if (!enabledLoggers.containsKey(loggerConfigurationType)) {
                throw new ConfigurationException(String.format(Locale.US,
                        "The logger wasn't configured before being used for class %s",
                        loggerConfigurationType.getCanonicalName()));
            }
            return enabledLoggers.get(loggerConfigurationType);
        }
    }

    /**
     * This does not take the lock and does not clear the listeners, so listeners that were added
     * persist across resets.
     */
    void resetState() {
        this.runSettings = null;
        this.appContext = null;
        this.enabledLoggers.clear();
    }

    public void addRunSettingsListener(final RunSettingsListener runSettingsListener) {
        // A listener added after the settings are set is called immediately, so no listener misses
        // the settings whatever the order of calls.
        runSettingsListeners.add(runSettingsListener);
        if (runSettings != null) {
            runSettingsListener.onRunSettingsSet(runSettings);
        }
    }

    private void notifyRunSettingsListeners() {
        for (RunSettingsListener runSettingsListener: runSettingsListeners) {
            runSettingsListener.onRunSettingsSet(runSettings);
        }
    }

    static class InstanceHolder {
        private static final MlsConfig INSTANCE = new MlsConfig();
    }
}
