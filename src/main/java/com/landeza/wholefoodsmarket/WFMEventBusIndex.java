/*
 * Maps each subscriber class to a prebuilt list of its event handler methods, so EventBus can look
 * handlers up in this table instead of scanning every subscriber class. The static block fills one
 * shared map once, when the class loads, through putIndex. getSubscriberInfo only reads that map
 * afterwards. Each entry gives a handler method name as a string, the event type it takes and,
 * where given, a thread mode. Because EventBus resolves the methods by these names, renaming a
 * handler or changing its parameter type requires the matching entry here to change too.
 */
package com.landeza.wholefoodsmarket;

import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;
import com.landeza.wholefoodsmarket.weblab.WeblabManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Improves EventBus performance by pre-processing events at build time.
 */
public class WFMEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class. It is written only during static initialization, and every lookup
     * after that only reads it.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument tells EventBus to check superclasses for subscriber methods as well.
        // ASYNC handlers run on a background thread. onInitWeblabClientSuccessEvent has no mode,
        // so it takes EventBus's default and runs on the thread that posted the event.
        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.push.PushNotificationManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUpdateFcmTokenEvent", Events.UpdateFcmTokenEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onForegroundEvent", Events.ForegroundEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onSignInEvent", Events.SignInEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onSignOutEvent", Events.SignOutEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onInitWeblabClientSuccessEvent", Events.InitWeblabClientSuccessEvent.class),
            new SubscriberMethodInfo("onUpdateWeblabClientSucessEvent", Events.UpdateWeblabClientSucessEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onGetPushSubscriptionEvent", Events.GetPushSubscriptionEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onUpdatePushSubscriptionEvent", Events.UpdatePushSubscriptionEvent.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.FetchDataOnSignInActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onForceCacheRefreshCompleteEvent", Events.ForceCacheRefreshComplete.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.ModalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWebViewLoadedEvent", Events.WebViewLoadedEvent.class),
        }));

        // SignOutEvent reaches three subscribers: PushNotificationManager and AscManager handle it
        // on background threads, and WeblabManager handles it on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.qr.asc.AscManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSignOutEvent", Events.SignOutEvent.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.webview.WfmWebViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDataChangeEvent", Events.DataChangeEvent.class),
            new SubscriberMethodInfo("onLaunchStoreSelectorEvent", Events.LaunchStoreSelectorEvent.class),
        }));

        // MAIN_ORDERED queues delivery on the main thread even when the event is posted from the
        // main thread. These handlers therefore run on the UI thread, after the poster returns.
        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.push.NotificationCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetPushSubscriptionSuccessEvent", Events.GetPushSubscriptionSuccessEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onGetPushSubscriptionFailureEvent", Events.GetPushSubscriptionFailureEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onUpdatePushSubscriptionEvent", Events.UpdatePushSubscriptionEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onUpdatePushSubscriptionSuccessEvent", Events.UpdatePushSubscriptionSuccessEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onUpdatePushSubscriptionFailureEvent", Events.UpdatePushSubscriptionFailureEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.StartupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInitWeblabClientSuccessEvent", Events.InitWeblabClientSuccessEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.applinks.AppLinkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInitWeblabClientSuccessEvent", Events.InitWeblabClientSuccessEvent.class),
        }));

        // ForegroundEvent is indexed for four classes. Only PushNotificationManager's handler is
        // ASYNC; the others run on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.authentication.AuthenticationManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDoSignOutJobEvent", Events.DoSignOutJobEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onForegroundEvent", Events.ForegroundEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.smash.WFMSmashWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDataChangeEvent", Events.DataChangeEvent.class),
            new SubscriberMethodInfo("onWebViewLoadErrorEvent", Events.WebViewLoadErrorEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.metrics.UserSessionMetricsListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onForegroundEvent", Events.ForegroundEvent.class),
            new SubscriberMethodInfo("onBackgroundEvent", Events.BackgroundEvent.class),
            new SubscriberMethodInfo("onCrashEvent", Events.CrashEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.landeza.wholefoodsmarket.metrics.UserSessionBusinessMetricsListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onForegroundEvent", Events.ForegroundEvent.class),
            new SubscriberMethodInfo("onBackgroundEvent", Events.BackgroundEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(WeblabManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSignInEvent", Events.SignInEvent.class),
            new SubscriberMethodInfo("onSignOutEvent", Events.SignOutEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(SMASHTabbedActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshFragmentStackEvent", Events.RefreshFragmentStackEvent.class),
            new SubscriberMethodInfo("onSignInEvent", Events.SignInEvent.class),
        }));

    }

    /**
     * HashMap.put replaces any earlier entry for the same class. Each class is registered exactly
     * once above, so no entry is lost.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class not listed above yields null. EventBus then finds that class's handler methods
        // by reflection instead.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
