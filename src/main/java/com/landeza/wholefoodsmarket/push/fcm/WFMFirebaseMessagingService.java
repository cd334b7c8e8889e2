/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the app. On creation it makes sure
 * a FirebaseApp exists, incoming messages go to the push notification manager, and each new
 * registration token is posted on the app's event bus as an UpdateFcmTokenEvent.
 */
package com.landeza.wholefoodsmarket.push.fcm;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFMFirebaseMessagingService extends FirebaseMessagingService {
    private static final Logger LOGGER = LoggerFactory.getLogger(WFMFirebaseMessagingService.class);
    private WFMApplication application;
    /**
     * Android builds services through the no-argument constructor, so this one takes the
     * application from its static instance; the other constructor lets a caller supply the
     * application.
     */
    public WFMFirebaseMessagingService() {
        this(WFMApplication.wfmInstance);
    }

    public WFMFirebaseMessagingService(WFMApplication wfmApplication) {
        application = wfmApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Check if FirebaseApp has been initialized
        if (FirebaseApp.getApps(application).isEmpty()) {
            // Initialize the Firebase App with a specific Application ID.
            FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                    .setApplicationId("FIREBASE_APPLICATION_ID")
                    .build();
            FirebaseApp.initializeApp(application, firebaseOptions);
        }
    }

    /**
     * FirebaseMessagingService - Handle inbound messages
     * {@link super#onMessageReceived(RemoteMessage)}
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        application.getPushNotificationManager().handleFirebasePushMessage(remoteMessage);
    }

    /**
     * Update the FCM token on MAS
     * {@link super#onNewToken(String)}
     */
    @Override
    public void onNewToken(String token) {
        // init is called before the event is posted, so the application is set up even when this
        // service is the first part of the app to run.
        application.init();
        application.getEventBus().post(new Events.UpdateFcmTokenEvent(token));
    }
}
