package com.amazon.weblab.mobile.experimental;

import android.util.Log;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class for the platform
 */
public class PlatformWeblabsGlobalState {
    /**
     * Example: a call at 10:00 succeeds, then calls up to 10:10 return null.
     */
    private static final long MIN_TRIGGER_INTERVAL_MILLIS = 10 * 60 * 1000; // 10 minutes

    /**
     * Latest treatment set for each platform weblab.
     */
    private static final ConcurrentHashMap<PlatformWeblabs, TreatmentAssignment> mInternalWeblabs = new ConcurrentHashMap<PlatformWeblabs, TreatmentAssignment>();

    /**
     * Update once weblabs cache.
     * Keeps the first treatment set or read through {@link #getWeblabTreatment(PlatformWeblabs)}.
     */
    static final ConcurrentHashMap<PlatformWeblabs, TreatmentAssignment> mUpdatedOnlyOnStartupWeblabs = new ConcurrentHashMap<PlatformWeblabs, TreatmentAssignment>();

    /**
     * Not synchronized, so concurrent callers may both pass the interval check.
     */
    private static long lastTriggeredTime = 0;

    public static void setWeblabTreatment(PlatformWeblabs weblab, TreatmentAssignment weblabTreatment) {
        if (weblab.isUpdateOnlyOnce()) {
            // putIfAbsent keeps the first value, so later updates only reach mInternalWeblabs for
            // update-once weblabs.
            mUpdatedOnlyOnStartupWeblabs.putIfAbsent(weblab, weblabTreatment);
        }
        mInternalWeblabs.put(weblab, weblabTreatment);
    }

    public static TreatmentAssignment getWeblabTreatment(PlatformWeblabs weblab) {
        // Weblab that's only refreshed once per startup.
        if (weblab.isUpdateOnlyOnce()) {
            ConcurrentHashMap<PlatformWeblabs, TreatmentAssignment> cache = mUpdatedOnlyOnStartupWeblabs;
            TreatmentAssignment cachedTreatment = cache.get(weblab);
            if (cachedTreatment == null) {
                Log.d("MWAC", "Internal one time update weblab " + weblab + " get before setting it, using default this run");
                // Caches the default so that a treatment set later this run cannot replace it.
                cache.putIfAbsent(weblab, createDefaultTreatment(weblab.getWeblabName(), weblab.getDefaultTreatment()));
            }
            // Re-read so that a concurrent setWeblabTreatment winning the race is returned instead
            // of the default.
            return cache.get(weblab);
        } else {
            TreatmentAssignment assignment = mInternalWeblabs.get(weblab);
            if (assignment == null) {
                // The default is not stored, so a later setWeblabTreatment takes effect on the
                // next read.
                assignment = createDefaultTreatment(weblab.getWeblabName(), weblab.getDefaultTreatment());
            }
            return assignment;
        }
    }

    /**
     * Check if the Minerva UI weblab is on
     *
     * @return true if in treatment, otherwise false
     */
    public static boolean isMinervaActive() {
        return getWeblabTreatment(PlatformWeblabs.MBM_MINERVA).getTreatment().equals(PlatformWeblabs.T1);
    }

    /**
     * Get list of weblabs that can be triggered.
     * Will set the next time trigger is allowed to happen.
     *
     * @return entries to trigger, null if next allowed trigger time not reached or nothing to trigger
     */
    public static List<TreatmentAssignment> getTreatmentsToTrigger() {
        long timeSinceLast = System.currentTimeMillis();
        // abs makes a clock moved backwards also wait out the interval.
        if (Math.abs(timeSinceLast - lastTriggeredTime) < MIN_TRIGGER_INTERVAL_MILLIS) {
            return null;
        } else {
            // Time is consumed before checking for candidates, so an empty result still blocks the
            // next ten minutes.
            lastTriggeredTime = timeSinceLast;
        }
        Collection<TreatmentAssignment> weblabs = mInternalWeblabs.values();

        List<TreatmentAssignment> activeTreatments = new ArrayList<TreatmentAssignment>();
        for (TreatmentAssignment treatment : weblabs) {
            if (canTrigger(treatment)) {
                activeTreatments.add(treatment);
            }
        }
        if (activeTreatments.isEmpty()) {
            return null;
        }
        return activeTreatments;
    }

    public static void clear() {
        // Only the latest treatments are cleared; update-once values keep applying for the run.
        mInternalWeblabs.clear();
    }

    private static boolean canTrigger(final TreatmentAssignment treatmentAssignment) {
        return (treatmentAssignment != null
                && treatmentAssignment.canTrigger()
                && !treatmentAssignment.isLocked());
    }

    private static TreatmentAssignment createDefaultTreatment(String weblabName, String treatmentName) {
        // Timestamps of 0 and false for triggering mean a default is never returned by
        // getTreatmentsToTrigger.
        TreatmentAssignment resultedAssignment = new TreatmentAssignment(weblabName, treatmentName, "com.amazon.weblab.mobile.version.Default",
                0L, 0L, false, System.currentTimeMillis());
        resultedAssignment.setLocked(false);
        return resultedAssignment;
    }

    /*package*/
    static void resetLastTriggeredTime() {
        lastTriggeredTime = 0L;
    }
}
