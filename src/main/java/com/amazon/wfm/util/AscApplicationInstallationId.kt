package com.amazon.wfm.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.UUID

/**
 * Preference key under which the installation id is stored.
 */
private const val PREF_INSTALLATION_ID = "asc_preferences_installation_id"

/**
 * Class that exposes the InstallationId value.
 */
class AscApplicationInstallationId internal constructor(
    context: Context,
    private val defaultSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
) {
    /**
     * Method that returns a constant value of the InstallationId.
     * The only case when this changes is when the app instantiates and no value
     * is stored in the shared preferences, so it creates a new random GUID and saves it.
     *
     * @return [String] value representing the currently stored installation id value.
     */
    internal fun get(): String {
        // The stored value is reused on every later call; a new one is made only when none is
        // stored.
        return defaultSharedPreferences.getString(PREF_INSTALLATION_ID, null)
            ?: generate(defaultSharedPreferences)
    }

    private fun generate(sharedPreferences: SharedPreferences): String {
        // Dashes are removed, leaving 32 hex characters.
        return UUID.randomUUID().toString()
            .replace("-", "")
            .also {
                // apply writes asynchronously, so a process killed before the write lands gets a
                // new id next time.
                sharedPreferences.edit()
                    .putString(PREF_INSTALLATION_ID, it)
                    .apply()
            }
    }
}
