/*
 * Turns per-activity resume and pause callbacks into process-wide foreground and background events
 * for listeners. The constructor counts resumed activities; a change from zero to one reports
 * foreground, and reaching zero posts a check to the main looper that reports background only if
 * the count is still zero 700 ms later. A resume within that delay cancels the check, so no
 * background and foreground pair is sent. init keeps one shared instance; getInstance returns null
 * until init runs.
 */
package com.amazon.mls.sushi.internal.background;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessLifecycleTracker {
    /**
     * Grace delay: a pause at 0 ms followed by another resume at 300 ms cancels the pending check.
     */
    private static final long WAIT_PERIOD_BACKGROUND_IN_MS = 700;
    private static ProcessLifecycleTracker sInstance;
    
    private int resumedCounter = 0;
    /**
     * Starts true so the first resume in the process reports foreground; true means background was
     * the last report.
     */
    private boolean backgroundMessageSent = true;
    /**
     * Copy-on-write lets listeners be added while handleNotification is iterating.
     */
    private CopyOnWriteArrayList<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private Handler mainThreadLooperHandler = new Handler(Looper.getMainLooper());
    private Runnable taskRealGoingToBackgroundDetected;
    
    public interface LifecycleListener {
        void onForeground();
        void onBackground();
    }
    
    /**
     * Only the first call creates the instance; later calls leave it unchanged.
     */
    public static synchronized void init(Application application) {
        if (sInstance == null) {
            sInstance = new ProcessLifecycleTracker(application);
        }
    }
    
    public static synchronized ProcessLifecycleTracker getInstance() {
        return sInstance;
    }
    
    public ProcessLifecycleTracker(Application application) {
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
                activityResumed();
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
                activityPaused();
            }
        });
        
        taskRealGoingToBackgroundDetected = new Runnable() {
            @Override
            public void run() {
                dispatchPauseIfNeeded();
            }
        };
    }
    
    public void addProcessLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }
    
    private void notifyListener(LifecycleListener listener, boolean foreground) {
        if (foreground) {
            listener.onForeground();
        } else {
            listener.onBackground();
        }
    }

    private void activityResumed() {
        resumedCounter ++;
        
        // Foreground is reported only if background was already reported; otherwise the pending
        // background check is removed instead.
        if (resumedCounter == 1) {
            if (backgroundMessageSent) {
                handleNotification(true);
                backgroundMessageSent = false;
            } else {
                mainThreadLooperHandler.removeCallbacks(taskRealGoingToBackgroundDetected);
            }
        }
    }

    private void activityPaused() {
        resumedCounter--;
        
        if (resumedCounter == 0) {
            mainThreadLooperHandler.postDelayed(taskRealGoingToBackgroundDetected, WAIT_PERIOD_BACKGROUND_IN_MS);
        }
    }    

    /**
     * Runs after the delay; the count is checked again because an activity may have resumed
     * meanwhile.
     */
    private void dispatchPauseIfNeeded() {
        if (resumedCounter == 0) {
            backgroundMessageSent = true;
            handleNotification(false);
        }
    }
    
    private void handleNotification (boolean isforeground) {
        for (LifecycleListener listener : lifecycleListeners) {
            notifyListener(listener, isforeground);
        }
    }
}
