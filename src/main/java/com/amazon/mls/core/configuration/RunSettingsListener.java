package com.amazon.mls.core.configuration;

/**
 * Listener told when the {@link RunSettings} of MLS are set, see
 * {@link MlsConfig#addRunSettingsListener(RunSettingsListener)}.
 */
public interface RunSettingsListener {

    /**
     * Called once with the settings accepted by {@link MlsConfig#setRunSettings(RunSettings)}, or at
     * once when the listener is added after that.
     *
     * @param runSettings the settings in force
     */
    void onRunSettingsSet(RunSettings runSettings);
}
