/*
 * Groups event classes as small value holders. Most carry no fields and signal only by their type.
 * The rest hold, from their constructor, the activity, token, topic list, throwable, URL or dialog
 * choice the receiver needs. ForegroundEvent holds its activity weakly together with a start
 * timestamp. DataChangeEvent describes which routes a change affects and compares by value.
 */
package com.landeza.wholefoodsmarket;

import android.app.Activity;
import android.os.SystemClock;

import com.landeza.wholefoodsmarket.client.mas.push.Topic;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

public final class Events {
    /**
     * The private constructor means Events serves only as a namespace for its nested classes.
     */
    private Events() {
    }

    public static class DoSignOutJobEvent {
    }

    public static class ForceCacheRefreshComplete {
    }

    public static class SignInEvent {
    }

    public static class ActivityPausedEvent {
        public final Activity activity;
        public final boolean finishing;

        public ActivityPausedEvent(final Activity activity, final boolean finishing) {
            this.activity = activity;
            this.finishing = finishing;
        }
    }

    public static class ActivityResumedEvent {
        public final Activity activity;

        public ActivityResumedEvent(final Activity activity) {
            this.activity = activity;
        }
    }

    public static class ActivityCreatedEvent {
        public final Activity activity;

        public ActivityCreatedEvent(final Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * send this event to display a given pre-defined modal dialog.
     */
    public static class ProxyAlertDialogEvent {
        /**
         * The two predefined dialogs this event can request.
         */
        public enum Dialog {
            APP_OUT_OF_DATE,
            WEBVIEW_SSL_ERROR
        }

        private Dialog dialog;

        public ProxyAlertDialogEvent(final Dialog dialog) {
            this.dialog = dialog;
        }

        public Dialog getDialog() {
            return dialog;
        }
    }

    public static class LaunchStoreSelectorEvent {
    }

    public static class UpdatePushSubscriptionEvent {

        public final String topicId;
        public final boolean subscribe;

        public UpdatePushSubscriptionEvent(final String topicId, final boolean subscribe) {
            this.topicId = topicId;
            this.subscribe = subscribe;
        }
    }

    public static class UpdatePushSubscriptionSuccessEvent {
    }

    public static class UpdatePushSubscriptionFailureEvent {
    }

    public static class GetPushSubscriptionEvent {
    }

    public static class GetPushSubscriptionFailureEvent {
    }

    public static class NewRegisteredKeyEvent {
    }

    public static class ReactExceptionEvent {
    }

    public static class CrashEvent {

        public final Throwable throwable;

        public CrashEvent(final Throwable throwable) {
            this.throwable = throwable;
        }
    }

    public static class RefreshFragmentStackEvent {
    }

    public static class UpdateWeblabClientSucessEvent {
    }

    public static class InitWeblabClientSuccessEvent {
    }

    public static class WebViewLoadedEvent {
    }

    public static class WebViewLoadErrorEvent {
        public String url;

        public WebViewLoadErrorEvent(final String url) {
            this.url = url;
        }
    }

    public static class GetPushSubscriptionSuccessEvent {
        public final List<Topic> topics;

        public GetPushSubscriptionSuccessEvent(final List<Topic> topics) {
            this.topics = topics;
        }
    }

    public static class BackgroundEvent {
    }

    public static class AuthenticatedForegroundEvent {
    }

    /**
     * Event signifying that the app has returned to the foreground.
     */
    public static class ForegroundEvent {
        /**
         * The WeakReference lets the activity be garbage-collected while the event is still held,
         * so activity.get() can return null and must be checked.
         */
        @CheckForNull
        public final WeakReference<Activity> activity;

        /**
         * When the one-argument constructor is used, this is SystemClock.elapsedRealtime in
         * milliseconds: time since boot, including deep sleep, and unaffected by wall-clock
         * changes.
         */
        public final long startTimeMs;

        public ForegroundEvent(final Activity activity, final long startTimeMs) {
            this.activity = new WeakReference<>(activity);
            this.startTimeMs = startTimeMs;
        }

        public ForegroundEvent(final Activity activity) {
            // Stamps the event with the current elapsedRealtime.
            this(activity, SystemClock.elapsedRealtime());
        }
    }

    public static class NetworkDisconnectedEvent {
    }

    public static class NetworkConnectedEvent {
    }

    public static class SignOutEvent {
        public final String accessToken;

        public SignOutEvent(final String accessToken) {
            this.accessToken = accessToken;
        }
    }

    /**
     * An event that carries an FCM token.
     */
    public static class UpdateFcmTokenEvent {
        public final String fcmToken;

        public UpdateFcmTokenEvent(final String fcmToken) {
            this.fcmToken = fcmToken;
        }
    }

    /**
     * Signals that data changed, either for all routes or for the given routes.
     */
    public static class DataChangeEvent {
        private boolean allRoutes;
        private String[] routes;

        /**
         * No routes and allRoutes false, so matchRoute returns false for every route.
         */
        public DataChangeEvent() {
            this(false, new String[0]);
        }

        /**
         * With true, matchRoute returns true for any route, whatever the routes array holds.
         */
        public DataChangeEvent(final boolean all) {
            this(all, new String[0]);
        }

        public DataChangeEvent(final String[] array) {
            this(false, array);
        }

        /**
         * Stores the array reference without copying it, so later changes to the caller's array
         * show up in matchRoute, equals and hashCode.
         */
        protected DataChangeEvent(final boolean all, final String[] array) {
            allRoutes = all;
            routes = array;
        }

        public boolean isAllRoutes() {
            return allRoutes;
        }

        public String[] getRoutes() {
            return routes;
        }

        /**
         * Routes match only by exact string equality. With routes {"/a", "/b"}, matchRoute("/b")
         * is true and matchRoute("/c") is false.
         */
        public boolean matchRoute(final String route) {
            if (allRoutes) {
                return true;
            } else {
                for (String r : routes) {
                    if (r.equals(route)) {
                        return true;
                    }
                }

                return false;
            }
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DataChangeEvent)) {
                return false;
            }

            DataChangeEvent that = (DataChangeEvent) o;

            if (allRoutes != that.allRoutes) {
                return false;
            }
            // Arrays.equals compares element by element in order, so {"/a", "/b"} and {"/b", "/a"}
            // are not equal.
            return Arrays.equals(routes, that.routes);
        }

        @Override
        public int hashCode() {
            int result = (allRoutes ? 1 : 0);
            // Arrays.hashCode keeps the hash consistent with the element-wise equals above.
            result = 31 * result + Arrays.hashCode(routes);
            return result;
        }

        @Override
        public String toString() {
            // For example, this prints "allRoutes: false, routes: [/a, /b]".
            return String.format("allRoutes: %s, routes: %s", allRoutes, Arrays.toString(routes));
        }
    }
}
