/*
 * Lets a Robolectric test act as the parts of the device that push notifications pass through. The
 * GoogleApiAvailability shadow answers every availability check with success. fcm finds the app's
 * own messaging service through the package manager, builds it with Robolectric, runs one callback
 * on a separate thread and waits for it to end. openNotification and printNotifications both read
 * the NotificationManager's active list, so they see what the app posted in earlier steps. When a
 * content intent comes from PendingIntent.getActivity, the nested shadow decides which extras it
 * carries after a FLAG_UPDATE_CURRENT call.
 */
package launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The device's Google Play services and Firebase Cloud Messaging, and the notification shade: the
 * host's part of push notifications. Play services are present; FCM hands the app's messaging
 * service (the one the manifest registers for com.google.firebase.MESSAGING_EVENT) a new token or
 * a data message; opening a notification sends its content intent and clears it (auto-cancel).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServices {

    /**
     * The context is ignored and the answer is always SUCCESS, so app code that checks
     * availability first always takes the path where Play services are present.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * FCM's delivery: "token TOKEN" or "message {data as JSON}", on FCM's own thread.
     */
    public static void fcm(String arg) throws Exception {
        // The limit of 2 keeps everything after the first word whole, so for "message {"a": "1
        // 2"}" the JSON, spaces included, stays in call[1].
        String[] call = arg.trim().split("\\s+", 2);
        Context app = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package, so only a service that this app's
        // manifest declares for the action can match; if none matches, resolveService gives null.
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // asSubclass throws ClassCastException when the declared class is not a Service.
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // Each call builds and creates a new service instance, so no state carries over between
        // deliveries. The cast requires the declared class to extend FirebaseMessagingService.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(type).create().get();
        Runnable delivery;
        if (call[0].equals("token")) {
            delivery = () -> service.onNewToken(call[1]);
        } else if (call[0].equals("message")) {
            // The JSON must be an object, and each of its keys becomes a Bundle string, the flat
            // string map an FCM data message carries.
            JSONObject data = new JSONObject(call[1]);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, data.getString(key));
            }
            // The bundle is filled here on the caller's thread; the lambda only wraps it, and the
            // callback runs later on the delivery thread.
            delivery = () -> service.onMessageReceived(new RemoteMessage(bundle));
        } else {
            throw new IllegalArgumentException("fcm token TOKEN or fcm message {JSON}");
        }
        // FCM calls these callbacks on a worker thread, not the main thread, so the app's code
        // runs here under the same threading as on a device.
        Thread thread = new Thread(delivery, "Firebase-Messaging");
        thread.start();
        // The caller blocks until the callback returns, so anything it did directly is visible
        // right after. Work that it posts elsewhere, such as to the main looper, may still be
        // pending. An exception thrown by the service stays on that thread and is not rethrown
        // here.
        thread.join();
    }

    /**
     * The notification shade: opens the notification with that title.
     */
    public static void openNotification(String title) throws PendingIntent.CanceledException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            // String.valueOf turns a missing title into "null", so a notification with no title is
            // matched only by the title "null".
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                // Sending throws CanceledException if the pending intent was cancelled.
                notification.contentIntent.send();
                // The notification is cleared only when it set FLAG_AUTO_CANCEL, as a tap on a
                // device does. Otherwise it stays in the active list and can be opened again.
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(shown.getTag(), shown.getId());
                }
                // Only the first match, in the order the manager lists them, is opened.
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + title);
    }

    /**
     * The system's pending intents of activities: an update (FLAG_UPDATE_CURRENT) replaces the
     * extras, as on a device (Robolectric's keeps the old ones beside the new).
     */
    @Implements(PendingIntent.class)
    public static class UpdatedPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
            // Robolectric's own getActivity creates or reuses the pending intent for this request
            // code and intent; only the extras of the saved intent are adjusted afterwards.
            PendingIntent pending = ShadowPendingIntent.getActivity(context, requestCode, intent, flags);
            // replaceExtras drops the saved extras and copies the new intent's. For example, saved
            // {a=1} and new {b=2} leave only {b=2}, where Robolectric's shadow alone would keep
            // {a=1, b=2}.
            if ((flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
                ((ShadowPendingIntent) Shadow.extract(pending)).getSavedIntent().replaceExtras(intent);
            }
            return pending;
        }
    }

    /**
     * The notifications shown, one line each: channel, title and text.
     */
    public static void printNotifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            // String concatenation prints a missing channel, title or text as "null".
            System.out.println("   notification [" + notification.getChannelId() + "] "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
