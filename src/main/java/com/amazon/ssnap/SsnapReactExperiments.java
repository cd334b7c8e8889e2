package com.amazon.ssnap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to allow application developers to turn on/off different experimental features of the OTA
 * React Native SDK.
 */
public class SsnapReactExperiments {

    /**
     * Atomic so a flag set on one thread is seen by whichever thread reads it. Static, so it is
     * process-wide and stays off until scheduleEventDispatcherFirst(true) is called.
     */
    private static AtomicBoolean shouldScheduleEventDispatcherFirst = new AtomicBoolean(false);

    /**
     * Turns on/off the experimental feature that schedules EventDispatcher execution before
     * UIManagerModule operations.
     *
     * @param shouldRunOperationsFirst true if EventDispatcher execution should be scheduled first
     *                                 (default false)
     */
    public static void scheduleEventDispatcherFirst(boolean shouldRunOperationsFirst) {
        shouldScheduleEventDispatcherFirst.set(shouldRunOperationsFirst);
    }

    /**
     * Returns if ssnap will attempt to schedule EventDispatcher execution before
     * UIManagerModule operations.
     * @return true if tasks should be scheduled before operations
     */
    public static boolean shouldScheduleEventDispatcherFirst() {
        return shouldScheduleEventDispatcherFirst.get();
    }
}
