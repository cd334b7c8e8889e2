/*
 * Tracks whether the app is in the foreground from two platform signals: an activity resume ends
 * the background state, and the TRIM_MEMORY_UI_HIDDEN trim level starts it. Each change is
 * reported once, to the delegate first and then as an event on the bus. Every created, resumed or
 * paused activity is also posted as its own event. The inBackground flag is the only shared state;
 * both callbacks check it before changing it, so repeated signals post no repeat events.
 */
package com.landeza.wholefoodsmarket.lifecycle;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.amazon.ihm.android.common.DefaultActivityLifecycleCallbacks;
import com.landeza.wholefoodsmarket.Events;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the delegate and the event bus when the app goes to the background (its UI is hidden) and
 * when an activity resumes after that; posts the activity lifecycle events as well.
 */
public class AppLifecycleHandler extends DefaultActivityLifecycleCallbacks implements ComponentCallbacks2 {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppLifecycleHandler.class);

    private final LifecycleDelegate lifecycleDelegate;
    private final EventBus eventBus;

    /**
     * The app counts as in the background until its first activity resumes.
     */
    private volatile boolean inBackground = true;

    public AppLifecycleHandler(LifecycleDelegate lifecycleDelegate, EventBus eventBus) {
        this.lifecycleDelegate = lifecycleDelegate;
        this.eventBus = eventBus;
    }

    public boolean isAppInForeground() {
        return !inBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        eventBus.post(new Events.ActivityCreatedEvent(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume after a background phase fires the foreground callbacks; the
        // resumed event fires on every resume, after them.
        if (inBackground) {
            inBackground = false;
            LOGGER.debug("App came to the foreground with {}", activity);
            lifecycleDelegate.onAppForegrounded();
            eventBus.post(new Events.ForegroundEvent(activity));
        }
        eventBus.post(new Events.ActivityResumedEvent(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // isFinishing lets subscribers tell an activity that is closing from one that is only
        // being covered.
        eventBus.post(new Events.ActivityPausedEvent(activity, activity.isFinishing()));
    }

    /**
     * The UI_HIDDEN level comes when no activity of the app is visible any more.
     */
    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored, and the !inBackground check keeps a second UI_HIDDEN from
        // posting a second background event.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !inBackground) {
            inBackground = true;
            LOGGER.debug("App went to the background");
            lifecycleDelegate.onAppBackgrounded();
            eventBus.post(new Events.BackgroundEvent());
        }
    }

    /**
     * Required by ComponentCallbacks2 but not used here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
