package com.amazon.mls.core.weblab;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.mls.core.logcat.LogcatProxy;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A container for MLS weblabs.
 */
public final class MlsWeblabs {
    public static final String C_Client = "C_Client";

    public static final String T1 = "T1";
    public static final String T2 = "T2";
    public static final String T3 = "T3";
    public static final String T4 = "T4";
    public static final String T5 = "T5";

    private static final String SHARED_PREFERENCES_WEBLABS = "com.amazon.mls.core.weblab.MlsWeblabsSP";

    public static final String C = "C";

    private static MlsWeblabs sInstance;

    /**
     * Catalog of MLS weblabs; currently empty.
     */
    private static final List<Weblab> sWeblabs = Collections.emptyList();

    /**
     * Cached shared preferences to avoid single-lookups for getTreatment();
     */
    final SharedPreferences mSharedPreferences;

    /**
     * Create the MlsWeblabs instance. Can throw an IllegalArgumentException if context is null.
     * If multiple instances construct MlsWeblab, the last instance to call updateWeblabs will
     * apply those values to the others.
     *
     * @param context the context used to open the shared preferences
     * @throws IllegalArgumentException
     */
    public static synchronized MlsWeblabs getInstance(final Context context) {
        // Only the first context passed is used; later calls return the same instance whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new MlsWeblabs(context);
        }
        return sInstance;
    }

    /**
     * Get the MlsWeblabs instance. The instance may be null if {@link #getInstance(Context)} hasn't been called.
     *
     * @return The MlsWeblabs instance.
     */
    public static synchronized MlsWeblabs getInstance() {
        // Returns null until the context-taking overload has run once.
        return sInstance;
    }

    /**
     * Package private; use {@link #getInstance(Context)}.
     *
     * @param context the context used to open the shared preferences
     */
    MlsWeblabs(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // The instance keeps this handle, so later reads and writes need no context.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_WEBLABS, Context.MODE_PRIVATE);
    }

    /**
     * Return the list of MLS Weblabs.
     * @return The list of MLS weblabs.
     */
    public static List<Weblab> getMlsWeblabs() {
        return sWeblabs;
    }

    /**
     * Update the treatment value for the Weblabs. Will also trigger the disk write.
     *
     * @param weblabsToTreatments The map of weblabs to treatment values.
     */
    public void updateWeblabs(final Map<Weblab, String> weblabsToTreatments) {
        if (weblabsToTreatments == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Clearing first means the map replaces all stored treatments: a weblab left out of the
        // map falls back to its default treatment on the next read.
        editor.clear();
        for (Map.Entry<Weblab, String> entry : weblabsToTreatments.entrySet()) {
            // A null key in the map throws NullPointerException here, after clear() but before
            // apply(), so nothing is committed.
            LogcatProxy.logForAutomation(String.format("Updating MLS weblab %s with treatment %s",
                    entry.getKey().getWeblabName(), entry.getValue()));
            editor.putString(entry.getKey().getWeblabName(), entry.getValue());
        }
        // apply() writes to disk asynchronously, so a crash right after this call can lose the
        // update, though reads through this instance see it at once.
        editor.apply();
    }

    /**
     * Package private accessor for the stored treatment of a weblab.
     * Assumes that {@link MlsWeblabs#getInstance(android.content.Context)} has been called.
     *
     * @param weblab The Weblab to get the treatment for
     * @return The treatment for the weblab, or its default treatment if not set.
     */
    String getTreatment(final Weblab weblab) {
        // A weblab with no stored value, including after an update that left it out, yields its
        // default.
        return mSharedPreferences.getString(weblab.getWeblabName(), weblab.getDefaultTreatment());
    }

    /**
     * A MlsWeblab has a string identifier and a default treatment.
     */
    public static class Weblab {
        private final String mWeblabName;
        private final String mDefaultTreatment;

        /**
         * Package private constructor.
         *
         * @param weblabName The name of the weblab
         * @param defaultTreatment The default treatment of the weblab
         *
         */
        Weblab(final String weblabName, final String defaultTreatment) {
            this.mWeblabName = weblabName;
            this.mDefaultTreatment = defaultTreatment;
        }

        /**
         * @return The weblab name
         */
        public String getWeblabName() {
            return this.mWeblabName;
        }

        /**
         * @return The default weblab treatment
         */
        public String getDefaultTreatment() {
            return this.mDefaultTreatment;
        }
    }
}
