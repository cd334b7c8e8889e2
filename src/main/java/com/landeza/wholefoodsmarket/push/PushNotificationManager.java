/*
 * Keeps push notifications working across token changes, sign-in and sign-out, and routes opened
 * notifications to their screens. Registration depends on four things: the stored FCM token, the
 * IS_PUSH_REGISTERED flag in DataStore, the feature switch and sign-in. Token, sign-in and
 * foreground events clear or check that flag and call registerDevice, which registers at most once
 * until the flag is cleared again. Subscription reads and updates answer with success or failure
 * events on the same bus. Every push API call records a Minerva result, and a failure also records
 * a PMET metric through recordApiError.
 */
package com.landeza.wholefoodsmarket.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Strings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.FeatureManager;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.applinks.AppLinkUtils;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.client.mas.ApiException;
import com.landeza.wholefoodsmarket.client.mas.push.Topic;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.minerva.ErrorValue;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetric;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;
import com.landeza.wholefoodsmarket.push.bell.AndroidPushNotificationApi;
import com.landeza.wholefoodsmarket.util.DataStore;

import java.util.List;

import javax.annotation.CheckForNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push notifications: sets up Firebase and the notification channels, keeps the device's FCM
 * token registered with the push service while a customer is signed in, reads and updates the
 * customer's topics, shows incoming messages and turns an opened notification into the intent of
 * its screen. The work is driven by events; the network calls run on EventBus's background
 * threads.
 */
public class PushNotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PushNotificationManager.class);

    /**
     * Extras that PinpointManager puts on the StartupActivity intent of a notification.
     */
    private static final String CAMPAIGN_ID_KEY = "id";
    private static final String DEEP_LINK_KEY = "deeplink";

    private final AndroidPushNotificationApi androidPushNotificationApi;
    private final WFMApplication application;
    private final EventBus eventBus;
    private final MetricsFactory metricsFactory;
    private final AuthenticationManager authenticationManager;
    private final FeatureManager featureManager;
    private final ClickstreamMetricsHelper clickstreamMetricsHelper;
    private final PushChannelManager pushChannelManager;
    private final PinpointManager pinpointManager;
    private final WfmMinervaManager minervaManager;

    public PushNotificationManager(final AndroidPushNotificationApi androidPushNotificationApi,
            final WFMApplication application, final EventBus eventBus, final MetricsFactory metricsFactory,
            final AuthenticationManager authenticationManager, final FeatureManager featureManager,
            final ClickstreamMetricsHelper clickstreamMetricsHelper, final PushChannelManager pushChannelManager,
            final PinpointManager pinpointManager, final WfmMinervaManager minervaManager) {
        this.androidPushNotificationApi = androidPushNotificationApi;
        this.application = application;
        this.eventBus = eventBus;
        this.metricsFactory = metricsFactory;
        this.authenticationManager = authenticationManager;
        this.featureManager = featureManager;
        this.clickstreamMetricsHelper = clickstreamMetricsHelper;
        this.pushChannelManager = pushChannelManager;
        this.pinpointManager = pinpointManager;
        this.minervaManager = minervaManager;
        // Handlers receive events only from this point on; none of them is sticky, so events
        // posted before construction never reach them.
        eventBus.register(this);
    }

    /**
     * Initializes the Firebase SDK, creates the notification channels and asks Firebase for the
     * current token, which arrives as an {@link Events.UpdateFcmTokenEvent}. Runs off the main
     * thread.
     */
    public void initFirebaseSDK() {
        // Skips setup when a Firebase app already exists, since initializing the default app a
        // second time throws.
        if (FirebaseApp.getApps(application).isEmpty()) {
            FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                    .setApplicationId("FIREBASE_APPLICATION_ID")
                    .build();
            FirebaseApp.initializeApp(application, firebaseOptions);
        }
        pushChannelManager.createChannels();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // The token is not stored here; posting it lets onUpdateFcmTokenEvent compare,
                // store and register it on a background thread.
                eventBus.post(new Events.UpdateFcmTokenEvent(token));
            }
        });
    }

    /**
     * Shows a message that Firebase delivered; only Pinpoint campaign messages become
     * notifications.
     */
    public void handleFirebasePushMessage(final RemoteMessage remoteMessage) {
        // Counts every delivered message, campaign or not, before PinpointManager decides whether
        // to show it.
        MetricsHelper.recordCounter(metricsFactory, "PushHandleFirebaseMessage", "Count", 1.0);
        minervaManager.recordCounter(WfmMinervaMetrics.HandleFirebasePushMessage);
        pinpointManager.handleDataMessage(remoteMessage.getData());
    }

    /**
     * Returns the intent of the screen that an opened notification links to, or null when the
     * extras carry no deep link or the link is not one of the app's, so the normal start runs.
     *
     * @param extras the extras of the intent that started the app
     * @param context the context the intent starts from
     */
    @CheckForNull
    public Intent getNotificationDeepLinkIntent(@CheckForNull final Bundle extras, final Context context) {
        // Missing extras or a missing link mean a plain launch and record nothing; the failure
        // metrics below are only for links that exist but cannot be routed.
        if (extras == null || Strings.isNullOrEmpty(extras.getString(DEEP_LINK_KEY))) {
            return null;
        }
        // May be null; it is used only for the clickstream event.
        final String campaignId = extras.getString(CAMPAIGN_ID_KEY);
        final Uri uri = Uri.parse(extras.getString(DEEP_LINK_KEY));

        // A link without a host or pointing to another host is rejected before any routing, e.g. a
        // relative link parses with a null host.
        if (uri.getHost() == null || !AppLinkUtils.isValidHost(uri.getHost())) {
            return deepLinkFailed("PushDeepLinkInvalidHost");
        }
        String path = uri.getPath();
        if (Strings.isNullOrEmpty(path)) {
            return deepLinkFailed("PushDeepLinkEmptyPath");
        }
        // The query goes along, as for app links, so routes built from the path keep it.
        if (uri.getQuery() != null) {
            // E.g. /recipes/42 with query ref=push becomes /recipes/42?ref=push.
            path += "?" + uri.getQuery();
        }
        final Class activityClass = AppLinkUtils.getActivityForPath(path);
        // A null class means no screen matches the path; that is counted as a failure, not thrown.
        if (activityClass == null) {
            return deepLinkFailed("PushDeepLinkInvalidPath");
        }

        final Intent intent = new Intent(context, activityClass);
        // Both the path and its route are attached to the intent built for the matched screen.
        AppLinkUtils.addPathToIntent(intent, path);
        AppLinkUtils.addRouteToIntent(intent, path);

        // Success is recorded only once the intent is fully built, so every counted deep link
        // yields an intent.
        MetricsHelper.recordCounter(metricsFactory, "PushDeepLink", "Count", 1.0);
        minervaManager.recordError(WfmMinervaMetrics.PushDeepLink, ErrorValue.succeeded);
        clickstreamMetricsHelper.logAppEvent("PushNotification", "OpenPinpointNotification", campaignId, false);
        return intent;
    }

    /**
     * Records the specific reason as a PMET counter but a single failed value under one Minerva
     * metric, and returns null so callers can return its result directly.
     */
    private Intent deepLinkFailed(final String metricSource) {
        MetricsHelper.recordCounter(metricsFactory, metricSource, "Count", 1.0);
        minervaManager.recordError(WfmMinervaMetrics.PushDeepLink, ErrorValue.failed);
        return null;
    }

    /**
     * A new token is registered again, even for a customer whose old token was registered.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUpdateFcmTokenEvent(final Events.UpdateFcmTokenEvent event) {
        // Empty tokens and the token already stored are ignored, so repeated deliveries of the
        // same token trigger no registration.
        if (Strings.isNullOrEmpty(event.fcmToken) || event.fcmToken.equals(DataStore.getString(DataStore.PUSH_FCM_TOKEN))) {
            return;
        }
        MetricsHelper.recordCounter(metricsFactory, "PushUpdateFcmToken", "Count", 1.0);
        // Storing the token and clearing the flag before registerDevice forces a fresh
        // registration; if that fails, the flag stays false and a later foreground retries.
        DataStore.putString(DataStore.PUSH_FCM_TOKEN, event.fcmToken);
        DataStore.putBoolean(DataStore.IS_PUSH_REGISTERED, false);
        registerDevice();
    }

    /**
     * Records changes the customer made in the system's notification settings, then registers the
     * device if that is still pending.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onForegroundEvent(final Events.ForegroundEvent event) {
        // The OS switch is read again on every foreground, since the customer may have changed it
        // while the app was away.
        DataStore.putBoolean(DataStore.IS_PUSH_OS_ENABLED,
                NotificationManagerCompat.from(application).areNotificationsEnabled());
        pushChannelManager.checkAllChannels();
        // A no-op when already registered, so calling it on each foreground only retries pending
        // or failed registrations.
        registerDevice();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSignInEvent(final Events.SignInEvent event) {
        // Clearing the flag forces a new registration under the customer who just signed in.
        DataStore.putBoolean(DataStore.IS_PUSH_REGISTERED, false);
        registerDevice();
    }

    /**
     * Deregisters with the token taken before sign-out, since the customer's own is gone by now.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSignOutEvent(final Events.SignOutEvent event) {
        // Cleared even when the feature is off, so a later sign-in always registers anew.
        DataStore.putBoolean(DataStore.IS_PUSH_REGISTERED, false);
        if (!featureManager.isPushNotificationEnabled()) {
            return;
        }
        try {
            androidPushNotificationApi.deregisterDevice(event.accessToken);
            minervaManager.recordError(WfmMinervaMetrics.PushApiDeregisterDevice, ErrorValue.succeeded);
        } catch (ApiException e) {
            LOGGER.error("Failed to deregister the device from push notifications", e);
            // A failed deregistration is only logged and recorded; nothing retries it.
            recordApiError(e, "PushApiDeregisterDevice", WfmMinervaMetrics.PushApiDeregisterDevice);
        }
    }

    /**
     * The weblab client decides which channels are active, so they are created again once it is
     * ready or updated.
     */
    @Subscribe
    public void onInitWeblabClientSuccessEvent(final Events.InitWeblabClientSuccessEvent event) {
        // Without a threadMode this runs on the posting thread, while the update handler below
        // runs on a background thread.
        pushChannelManager.createChannels();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUpdateWeblabClientSucessEvent(final Events.UpdateWeblabClientSucessEvent event) {
        pushChannelManager.createChannels();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetPushSubscriptionEvent(final Events.GetPushSubscriptionEvent event) {
        try {
            // Uses the current access token; both outcomes post an event, so the screen that asked
            // always hears back.
            List<Topic> topics = androidPushNotificationApi.getSubscription(authenticationManager.getAccessToken());
            minervaManager.recordError(WfmMinervaMetrics.PushApiGetSubscription, ErrorValue.succeeded);
            eventBus.post(new Events.GetPushSubscriptionSuccessEvent(topics));
        } catch (ApiException e) {
            LOGGER.error("Failed to get the push topic subscriptions", e);
            recordApiError(e, "PushApiGetSubscription", WfmMinervaMetrics.PushApiGetSubscription);
            eventBus.post(new Events.GetPushSubscriptionFailureEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUpdatePushSubscriptionEvent(final Events.UpdatePushSubscriptionEvent event) {
        try {
            // event.subscribe chooses between subscribing and unsubscribing for this one topic.
            androidPushNotificationApi.updateSubscription(authenticationManager.getAccessToken(), event.topicId,
                    event.subscribe);
            minervaManager.recordError(WfmMinervaMetrics.PushApiUpdateSubscription, ErrorValue.succeeded);
            eventBus.post(new Events.UpdatePushSubscriptionSuccessEvent());
        } catch (ApiException e) {
            LOGGER.error("Failed to update the push topic subscription {}", event.topicId, e);
            recordApiError(e, "PushApiUpdateSubscription", WfmMinervaMetrics.PushApiUpdateSubscription);
            eventBus.post(new Events.UpdatePushSubscriptionFailureEvent());
        }
    }

    /**
     * Registers the stored FCM token for the signed-in customer, once per token and sign-in.
     */
    private synchronized void registerDevice() {
        // The method is synchronized, so two ASYNC handlers running at once, e.g. a token event
        // and a foreground event, cannot both pass the flag check and register twice.
        final String fcmToken = DataStore.getString(DataStore.PUSH_FCM_TOKEN);
        // Any unmet condition just returns and leaves the flag unchanged, so a later event
        // registers once all of them hold.
        if (!featureManager.isPushNotificationEnabled() || Strings.isNullOrEmpty(fcmToken)
                || DataStore.getBoolean(DataStore.IS_PUSH_REGISTERED) || !authenticationManager.isAuthenticated()) {
            return;
        }
        try {
            androidPushNotificationApi.registerDevice(authenticationManager.getAccessToken(), fcmToken);
            // Set only after the call returns without ApiException, so a failed attempt stays
            // pending.
            DataStore.putBoolean(DataStore.IS_PUSH_REGISTERED, true);
            minervaManager.recordError(WfmMinervaMetrics.PushApiRegisterDevice, ErrorValue.succeeded);
        } catch (ApiException e) {
            LOGGER.error("Failed to register the device for push notifications", e);
            recordApiError(e, "PushApiRegisterDevice", WfmMinervaMetrics.PushApiRegisterDevice);
        }
    }

    private void recordApiError(final ApiException e, final String metricSource,
            final WfmMinervaMetric minervaMetric) {
        // Each failure goes to two sinks: the PMET metric named by the source and the Minerva
        // metric marked failed.
        MetricsHelper.recordMasApiErrorPMET(metricsFactory, e, metricSource);
        minervaManager.recordError(minervaMetric, ErrorValue.failed);
    }
}
