/*
 * Drives the app under Robolectric through a script of steps and plays the device's part that
 * Robolectric leaves out. It does so by keeping its own activity stack, following every start and
 * finish, and feeding page loads, touches, bridge calls and jobs into the app. runSteps starts the
 * app and hands each step to perform. perform dispatches the step, then settle runs the main
 * looper and drains started activities, finished activities and new page URLs until four quiet
 * passes. print then reports the front screen. The two shadows share static state with the
 * instance: offline is read by the WebView shadow, and AFFINITY_FINISHED is filled by the Activity
 * shadow and drained in removeFinished.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localservices.BundleStoreService;
import localservices.CharlieService;
import localservices.HarmonyService;
import localservices.LocalService;
import localservices.PushNotificationService;
import localservices.MobileManifestService;
import localservices.WeblabAssignmentService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app under Robolectric as a device would: creates the Application of the manifest, starts
 * the launcher activity (or the activity a URI is routed to), follows every activity the app starts,
 * and after each step prints the screen in front (activity, visible texts, WebView URLs) and writes
 * a PNG of it to target/launcher/. The steps, separated by ";;", stand in for the user and the page:
 * <pre>
 *   open URI                      start (or send) a VIEW intent for the URI
 *   tap TEXT-OR-ID                click the view with that text, content description or id name
 *   touch TEXT-OR-ID              touch the screen at the centre of that view (the window and views on top get it)
 *   type ID-OR-HINT TEXT          type into a field
 *   fcm token TOKEN               FCM hands the app's messaging service a new device token
 *   fcm message {DATA}            FCM hands it a data message (its data as a JSON object)
 *   notification TITLE            open the notification with that title from the shade
 *   js NAME.METHOD [JSON-ARGS]    call a @JavascriptInterface method the page would call
 *   smash SERVICE.ACTION JSON     call a Cordova/SMASH plugin action as the page would
 *   link URL                      the page follows a link (the web view asks its client first)
 *   reply VALUE                   the page's answer to the last script the app ran in it
 *   network off|on                the device loses or regains its network
 *   back                          press back
 *   background                    leave the app (home): the screen stops, the app's UI is hidden;
 *                                 an activity of the app started then brings the app to the front
 *   foreground                    come back to the app: the screen in front starts again
 *   job                           the JobScheduler runs the app's scheduled jobs
 *   wait MS                       let the app run
 * </pre>
 * Started with the README's start command (steps in -Dsteps=...). The local replacements of the
 * app's HTTP services run on 127.0.0.1 for the run; -Dmap.signin.account=... names the sign-in account.
 * The tests of the start run the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class, PlayServices.class,
        PlayServices.UpdatedPendingIntent.class})
public class Launcher {
    // Static because Robolectric creates the shadow with no link to this instance. Activities are
    // added by finishAffinity and taken out by removeFinished.
    private static final Set<Activity> AFFINITY_FINISHED = new HashSet<>();
    // Read by LoadingWebView on every load. Reset at each runSteps, so one run's network step does
    // not leak into the next.
    private static boolean offline;
    // The head is the front activity: push and peek work at the head, and iteration runs from the
    // top down.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // The last URL seen per WebView, so that each URL change is pushed to history once.
    private final Map<WebView, String> pagesLoaded = new HashMap<>();
    // Stays null unless run() sets it. While null, print writes no PNG.
    private File out;
    // Numbers the PNGs with two digits, from 00.png up.
    private int shot;
    private String lastToast;
    private boolean hidden;
    // The time up to which the main looper has run. It starts at construction, so the first settle
    // runs delayed work due since then.
    private long clock = System.currentTimeMillis();
    // Set by settle for an intent with neither component nor package.
    private Intent leftWith;

    @BeforeClass
    public static void beforeRun() throws Exception {
        // Starts the services once for the run() test.
        startServices();
    }

    /** Starts the local replacements of the app's HTTP services on 127.0.0.1 (before the app starts). */
    public static List<LocalService> startServices() throws Exception {
        CharlieService charlie = new CharlieService();
        List<LocalService> services = List.of(charlie, new WeblabAssignmentService(), new HarmonyService(),
                new BundleStoreService(), new PushNotificationService(charlie),
                new MobileManifestService(System.getProperty(MobileManifestService.MANIFEST_PROPERTY)));
        // The start calls go by index, so their order must match the list above. The
        // CharlieService at index 0 is also handed to PushNotificationService.
        services.get(0).start(CharlieService.URL_PROPERTY);
        services.get(1).start("weblab.service.url");
        services.get(2).start("asc.harmony.prod.url");
        services.get(3).start(BundleStoreService.URL_PROPERTY);
        services.get(4).start(PushNotificationService.URL_PROPERTY);
        services.get(5).start(MobileManifestService.URL_PROPERTY);
        return services;
    }

    @Test
    public void run() throws Exception {
        out = new File("target/launcher");
        out.mkdirs();
        // Steps come from the launch.steps system property. With none, only the start is shown.
        runSteps(System.getProperty("launch.steps", ""));
    }

    /**
     * Starts the app from its launcher icon (or from the first step's URI), then runs the steps,
     * printing the screen after each.
     */
    public void runSteps(String stepList) throws Exception {
        // Frames come at the display's pace, not back to back.
        ShadowChoreographer.setPaused(true);
        // A WebView load made while offline from an earlier run would otherwise fail.
        offline = false;
        Application app = RuntimeEnvironment.getApplication();
        installStores(app);
        AndroidKeyStore.install();
        List<String> steps = new ArrayList<>();
        // Steps are split on ";;", trimmed, and blanks dropped: "open x:y ;; back ;;" gives a VIEW
        // start for x:y and the single step back.
        for (String step : stepList.split(";;")) {
            if (!step.trim().isEmpty()) {
                steps.add(step.trim());
            }
        }
        Intent first;
        if (!steps.isEmpty() && steps.get(0).startsWith("open ")) {
            first = new Intent(Intent.ACTION_VIEW, Uri.parse(steps.remove(0).substring(5).trim()));
        } else {
            first = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Limits resolution to the app's own activities, so a VIEW URI goes to the app and not to
        // one of the installed stores.
        first.setPackage(app.getPackageName());
        System.out.println("> start " + first);
        // Request code -1 marks a plain start, so finishTop will hand no result below.
        start(resolve(first), -1);
        settle();
        print();
        for (String step : steps) {
            perform(step);
        }
    }

    /** The device's app stores: an app each that opens market:// and amzn:// links. */
    private static void installStores(Application app) {
        for (String scheme : new String[] {"market", "amzn"}) {
            ComponentName store = new ComponentName("store." + scheme, "store." + scheme + ".StoreActivity");
            // Each store is an activity the package manager can resolve a VIEW intent of its
            // scheme to, so the app sees an app to open such links.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        }
    }

    /** Runs one step, lets the app run, and prints the screen. */
    public void perform(String step) throws Exception {
        System.out.println("> " + step);
        try {
            step(step);
        } catch (Exception e) {
            System.out.println("  step failed: " + e);
        }
        settle();
        print();
    }

    /** The activity in front, null once the app has left. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The last intent that the app sent outside itself (e.g. to the browser). */
    public Intent leftWith() {
        return leftWith;
    }

    /** The URL of the page shown in front. */
    public String webUrl() {
        WebView web = webView();
        return web == null ? null : web.getUrl();
    }

    /** The WebView shown in front. */
    public WebView webView() {
        for (View view : views(roots())) {
            if (view instanceof WebView && view.isShown()) {
                return (WebView) view;
            }
        }
        return null;
    }

    private Intent resolve(Intent intent) {
        // An explicit intent already names its class. Otherwise the package manager's choice is
        // copied in, so start can load the class by name.
        if (intent.getComponent() != null) {
            return intent;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        // In the background the screen in front is stopped already; starting an activity of the
        // app brings the app to the front, as the device does.
        boolean fromBackground = hidden;
        if (fromBackground) {
            System.out.println("  brings the app to the front");
            hidden = false;
        }
        // Only a running screen below is paused. From the background it is stopped already.
        if (below != null && !fromBackground) {
            below.pause();
        }
        int flags = intent.getFlags();
        // The task is cleared only with both NEW_TASK and CLEAR_TASK. CLEAR_TOP acts only if an
        // instance of the type is on the stack.
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> c.get().getClass() == type);
        if (clearTask || clearTop) {
            // Walks from the top, finishing each activity. For CLEAR_TOP it stops after finishing
            // the first instance of the type, so a new instance is then built. The finished ones
            // leave the stack later, in removeFinished.
            for (ActivityController<? extends Activity> running : stack) {
                running.get().finish();
                if (!clearTask && running.get().getClass() == type) {
                    break;
                }
            }
        }
        ActivityController<? extends Activity> controller = null;
        // With REORDER_TO_FRONT, an instance of the type other than the one just below is moved to
        // the head and given the intent, not rebuilt.
        if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> running : stack) {
                if (running.get().getClass() == type && running != below) {
                    controller = running;
                }
            }
        }
        if (controller != null) {
            System.out.println("  brings " + type.getSimpleName() + " to front");
            stack.remove(controller);
            stack.push(controller);
            controller.newIntent(intent).restart().resume();
        } else {
            controller = Robolectric.buildActivity(type, intent);
            // Kept on the activity's own intent so finishTop can tell whether to hand a result
            // back below.
            controller.get().getIntent().putExtra("launcher.requestCode", requestCode);
            stack.push(controller);
            // Robolectric's setup creates, starts and resumes the activity and makes its window
            // visible.
            controller.setup();
        }
        // A screen below that is finishing is left unstopped. removeFinished destroys it instead.
        if (below != null && !fromBackground && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** Lets the app run: main looper, started and finished activities, page loads, until quiet. */
    private void settle() throws Exception {
        // Stops after four quiet passes in a row, about 400 ms with the 100 ms sleeps, or after 15
        // s if the app never goes quiet.
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < end) {
            boolean busy = false;
            runMainLooper();
            // Robolectric hands out the last started first; the device starts them in order.
            Deque<IntentForResult> startedInOrder = new ArrayDeque<>();
            // Draining pops Robolectric's newest first. Pushing each one reverses them: started A
            // then B arrive as B, A, and leave the deque as A, B.
            for (IntentForResult next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) {
                startedInOrder.push(next);
            }
            for (IntentForResult started : startedInOrder) {
                Intent intent = started.intent;
                // No component and no package means the intent leaves the app. One with only a
                // package is resolved and started.
                if (intent.getComponent() == null && intent.getPackage() == null) {
                    System.out.println("  leaves the app: " + intent);
                    leftWith = intent;
                } else {
                    System.out.println("  starts " + intent.getComponent().getShortClassName());
                    start(resolve(intent), started.requestCode);
                }
                busy = true;
            }
            busy |= removeFinished();
            busy |= loadPages();
            // Any work resets the count, so a page load that starts an activity keeps the loop
            // going.
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 10 : 100);
        }
    }

    /** Runs the main looper, its clock following real time (so delayed work comes due). */
    private void runMainLooper() {
        long now = System.currentTimeMillis();
        // Advancing by the real time that passed makes posted and delayed runnables come due as
        // they would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    /** Finished activities leave the stack, also from below the top; finishAffinity finishes those below it too. */
    private boolean removeFinished() {
        boolean affinity = false;
        // Runs from the top down. Once an activity that called finishAffinity is met, every one
        // below it is finished too: on stack C, B, A, with B calling finishAffinity, A is finished
        // and C stays.
        for (ActivityController<? extends Activity> controller : stack) {
            affinity |= AFFINITY_FINISHED.remove(controller.get());
            if (affinity && !controller.get().isFinishing()) {
                controller.get().finish();
            }
        }
        boolean removed = false;
        // Iterates over a copy because entries are removed. After the top is popped, the next
        // finishing entry may be the new top and also goes through finishTop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                // Only the top goes through finishTop, which resumes the screen below and delivers
                // a result. Finished ones below are simply destroyed.
                if (controller == stack.peek()) {
                    finishTop();
                } else {
                    System.out.println("  " + controller.get().getClass().getSimpleName() + " finished");
                    stack.remove(controller);
                    controller.destroy();
                }
                removed = true;
            }
        }
        return removed;
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        Activity done = top.get();
        System.out.println("  " + done.getClass().getSimpleName() + " finished");
        // Pausing the top before resuming the one below, then stopping it after, keeps the
        // lifecycle order of a device.
        top.pause();
        ActivityController<? extends Activity> below = stack.peek();
        int requestCode = done.getIntent().getIntExtra("launcher.requestCode", -1);
        if (below != null) {
            // A result goes back only for a start made with a request code of zero or more.
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            // An activity below that is finishing as well is not resumed. The next removeFinished
            // pass removes it.
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
        top.stop().destroy();
    }

    /** Keeps each WebView's history as its pages load (the app's back navigation asks it). */
    private boolean loadPages() {
        boolean loaded = false;
        for (View view : views(roots())) {
            if (view instanceof WebView) {
                WebView web = (WebView) view;
                String url = web.getUrl();
                if (url != null && !url.equals(pagesLoaded.get(web))) {
                    pagesLoaded.put(web, url);
                    // Robolectric keeps no history of its own loads. Pushing the URL makes the
                    // WebView's back list see it.
                    shadowOf(web).pushEntryToHistory(url);
                    loaded = true;
                }
            }
        }
        return loaded;
    }

    /** The device's activity manager where Robolectric has none: startActivityIfNeeded and finishAffinity. */
    @Implements(Activity.class)
    public static class TaskActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        /** Starts the activity unless it is this one, the one in front. */
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            // Returns false and starts nothing when the intent names this very activity. Otherwise
            // the start is recorded for settle to follow.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getClass().getName())) {
                return false;
            }
            activity.startActivityForResult(intent, requestCode, options);
            return true;
        }

        @Implementation
        @Override
        protected void finishAffinity() {
            // super finishes this activity. Recording it lets removeFinished finish those below it
            // on the stack.
            super.finishAffinity();
            AFFINITY_FINISHED.add(activity);
        }
    }

    /**
     * The device's part of a page load: each page loads, and the WebView tells its client it started
     * and finished (offline, that the page failed between the two).
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject
        private WebView web;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url != null && url.startsWith("javascript:")) {
                // Returns before super, so the URL is unchanged and no client callback runs.
                return; // runs a script in the page; the page stays
            }
            if (offline && getWebViewClient() != null) {
                // The failure callbacks are posted, not run, so they come after super has set the
                // URL, at the next main looper run.
                failLoad(url);
            } else {
                // Online, the client hears of start and finish before super records the URL.
                performSuccessfulPageLoadClientCallbacks();
            }
            super.loadUrl(url, headers);
        }

        private void failLoad(String url) {
            WebViewClient client = getWebViewClient();
            WebResourceRequest request = request(url);
            WebResourceError error = new WebResourceError() {
                public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
            };
            // Started, error, finished, in that order, as a failed main-frame load reports them.
            new Handler(Looper.getMainLooper()).post(() -> {
                client.onPageStarted(web, url, null);
                client.onReceivedError(web, request, error);
                client.onPageFinished(web, url);
            });
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Only single-line scripts are printed.
            if (!script.contains("\n")) {
                System.out.println("  the page runs: " + script); // the page's injected scripts are not printed
            }
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** A main-frame GET request for the URL, as the WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            // Reports a gesture, as if a user clicked the link.
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private void step(String step) throws Exception {
        // Splits off the verb at the first run of whitespace: "js A.b [1]" gives "js" and "A.b
        // [1]".
        String[] parts = step.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        switch (parts[0]) {
            case "open":
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
                view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
                start(resolve(view), -1);
                break;
            case "tap":
                View target = find(arg, false);
                // Climbs to the nearest clickable ancestor. performClick then runs its listener
                // directly, whatever lies over it.
                while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                if (target == null) {
                    throw new IllegalArgumentException("nothing to tap: " + arg);
                }
                target.performClick();
                break;
            case "touch":
                View touched = find(arg, false);
                if (touched == null) {
                    throw new IllegalArgumentException("nothing to touch: " + arg);
                }
                int[] at = new int[2];
                touched.getLocationOnScreen(at);
                // Unlike tap, this goes through touch dispatch, so a view lying over the centre
                // gets the touch instead. A view at (40, 100) of 200 by 48 px is touched at (140,
                // 124).
                float x = at[0] + touched.getWidth() / 2f;
                float y = at[1] + touched.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // DOWN and UP share one timestamp and point, so the view sees a click, not a
                    // long press or a move.
                    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                    roots().get(0).dispatchTouchEvent(event); // the window on top
                    event.recycle();
                }
                break;
            case "type":
                // The first word names the field by id or hint. The rest, possibly empty, is the
                // text. The match must be an EditText, or the cast throws and perform prints the
                // failure.
                String[] field = arg.split("\\s+", 2);
                ((EditText) find(field[0], true)).setText(field.length > 1 ? field[1] : "");
                break;
            case "js":
                callJavascriptInterface(arg);
                break;
            case "smash":
                callPlugin(arg);
                break;
            case "fcm":
                PlayServices.fcm(arg);
                break;
            case "notification":
                PlayServices.openNotification(arg.trim());
                break;
            case "back":
                // The back key calls the activity's onBackPressed (AndroidX hands it on to its dispatcher).
                if (top != null) {
                    top.onBackPressed();
                }
                break;
            case "background":
                // Saving state between pause and stop follows the device's order when the app
                // leaves.
                stack.peek().pause().saveInstanceState(new Bundle()).stop();
                RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
                hidden = true;
                break;
            case "foreground":
                // Only the front activity comes back. Screens below stay stopped until they are on
                // top again.
                stack.peek().restart().resume();
                hidden = false;
                break;
            case "job":
                runJobs();
                break;
            case "link":
                WebView page = (WebView) views(roots()).stream().filter(v -> v instanceof WebView && v.isShown()).findFirst().get();
                // The client's shouldOverrideUrlLoading is asked first. Only when it declines does
                // the WebView load the link.
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(arg))) {
                    page.loadUrl(arg);
                }
                break;
            case "reply":
                for (View web : views(roots())) {
                    // Every shown WebView whose last script had a callback gets the value as its
                    // answer.
                    ValueCallback<String> answer = web instanceof WebView ? shadowOf((WebView) web).getLastEvaluatedJavascriptCallback() : null;
                    if (answer != null && web.isShown()) {
                        answer.onReceiveValue(arg);
                    }
                }
                break;
            case "network":
                // Drives both the WebView shadow's failing loads and the active network the app
                // can query: none when off, connected Wi-Fi when on.
                offline = arg.trim().equals("off");
                ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
                shadowOf(connectivity).setActiveNetworkInfo(offline ? null
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
                break;
            case "wait":
                // Real sleep. The following settle advances the main looper by the time slept, so
                // delayed work comes due.
                Thread.sleep(Long.parseLong(arg.trim()));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + parts[0]);
        }
    }

    /** The system's part of a scheduled job: it creates the job's service and starts the job on the main thread. */
    private static void runJobs() throws ClassNotFoundException {
        List<JobInfo> jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
        // A job step with nothing scheduled fails instead of passing silently.
        if (jobs.isEmpty()) {
            throw new IllegalStateException("no job scheduled");
        }
        for (JobInfo job : jobs) {
            ServiceController<? extends JobService> controller =
                    Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create();
            boolean runsOn = controller.get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), job.getClipData(), 0, false, false, false, null, null, null));
            // A job is done when it called jobFinished or when onStartJob returned false.
            // Otherwise its service is kept alive for the work it left running.
            boolean finished = shadowOf(controller.get()).getIsJobFinished() || !runsOn;
            System.out.println("  job " + job.getId() + " of " + job.getService().getShortClassName() + (finished ? " finished" : " runs on"));
            if (finished) {
                controller.destroy();
            }
        }
    }

    private void callJavascriptInterface(String arg) throws Exception {
        String[] call = arg.split("\\s+", 2);
        // "NAME.METHOD [JSON-ARGS]" is split at the first dot. With no arguments an empty array is
        // used, so only no-argument methods match.
        String name = call[0].substring(0, call[0].indexOf('.'));
        String method = call[0].substring(call[0].indexOf('.') + 1);
        JSONArray args = new JSONArray(call.length > 1 ? call[1] : "[]");
        for (View view : views(roots())) {
            Object bridge = view instanceof WebView ? shadowOf((WebView) view).getJavascriptInterface(name) : null;
            if (bridge == null) {
                continue;
            }
            for (Method m : bridge.getClass().getMethods()) {
                // The first public method with that name and argument count is used, taken from
                // the first WebView that registered the name.
                if (m.getName().equals(method) && m.getParameterCount() == args.length()) {
                    Object[] values = new Object[args.length()];
                    for (int i = 0; i < values.length; i++) {
                        Class<?> type = m.getParameterTypes()[i];
                        // Each JSON value is converted to the parameter type. A one-element array
                        // of one JSON string fills a single String parameter with that whole
                        // string.
                        values[i] = type == String.class ? args.getString(i)
                                : type == int.class ? args.getInt(i)
                                : type == boolean.class ? args.getBoolean(i)
                                : type == double.class ? args.getDouble(i) : args.get(i);
                    }
                    // A page calls its bridge on the WebView's own thread, not the main thread.
                    Object[] result = new Object[1];
                    Thread thread = new Thread(() -> {
                        try {
                            result[0] = m.invoke(bridge, values);
                        } catch (Exception e) {
                            // The cause of the invocation's exception is kept, so the printout
                            // shows the bridge's own failure.
                            result[0] = e.getCause() != null ? e.getCause() : e;
                        }
                    });
                    thread.start();
                    // The main looper keeps running while the call waits, so bridge code that
                    // posts to the main thread and waits on it can finish.
                    while (thread.isAlive()) {
                        runMainLooper();
                        thread.join(20);
                    }
                    System.out.println("  " + name + "." + method + " returned " + result[0]);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no page bridge " + call[0]);
    }

    private void callPlugin(String arg) throws Exception {
        String[] call = arg.split("\\s+", 2);
        CordovaPlugin plugin = plugin(call[0].substring(0, call[0].indexOf('.')));
        String action = call[0].substring(call[0].indexOf('.') + 1);
        CallbackContext callback = new CallbackContext("launcher", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // The status is compared by ordinal, so anything but OK is printed as ERROR.
                System.out.println("  " + call[0] + " replied " + (result.getStatus() == PluginResult.Status.OK.ordinal()
                        ? "OK " : "ERROR ") + result.getMessage());
            }
        };
        // Arguments go as the raw JSON string, as the page's bridge passes them. false means the
        // plugin has no such action.
        if (!plugin.execute(action, call.length > 1 ? call[1] : "[]", callback)) {
            System.out.println("  " + call[0] + ": no such action");
        }
    }

    /** The Cordova/SMASH plugin of that service in the web view in front, as the page reaches it. */
    public CordovaPlugin plugin(String service) {
        for (View view : views(roots())) {
            // Only views that are Cordova engine views give a CordovaWebView whose plugin manager
            // can be asked.
            CordovaWebView cordova = view instanceof CordovaWebViewEngine.EngineView
                    ? ((CordovaWebViewEngine.EngineView) view).getCordovaWebView() : null;
            CordovaPlugin plugin = cordova == null ? null : cordova.getPluginManager().getPlugin(service);
            if (plugin != null) {
                return plugin;
            }
        }
        throw new IllegalArgumentException("no web view with plugin " + service);
    }

    private View find(String what, boolean field) {
        Activity top = stack.peek().get();
        // getIdentifier gives 0 when no id of that name exists, and then only text, hint and
        // description can match.
        int id = top.getResources().getIdentifier(what, "id", top.getPackageName());
        // Breadth-first from the topmost window, so a shown dialog's views win over the
        // activity's, and shallower views over deeper ones.
        for (View view : views(roots())) {
            if (!view.isShown()) {
                continue;
            }
            if (id != 0 && view.getId() == id) {
                return view;
            }
            // EditText is a TextView, so outside field mode a field's typed text matches as well.
            // Text is trimmed and compared without case.
            if (view instanceof TextView && !field && what.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                return view;
            }
            if (view instanceof EditText && field && what.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()))) {
                return view;
            }
            if (view.getContentDescription() != null && what.equalsIgnoreCase(view.getContentDescription().toString())) {
                return view;
            }
        }
        return null;
    }

    /** Window roots, the topmost first: shown dialogs, then the activity in front. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walked backwards, so the dialog shown last comes first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (!stack.isEmpty()) {
            roots.add(stack.peek().get().getWindow().getDecorView());
        }
        return roots;
    }

    private static List<View> views(List<View> roots) {
        List<View> all = new ArrayList<>();
        Deque<View> todo = new ArrayDeque<>(roots);
        while (!todo.isEmpty()) {
            View view = todo.removeFirst();
            all.add(view);
            // A WebView is a ViewGroup, but its children belong to its rendering and are not
            // listed.
            if (view instanceof ViewGroup && !(view instanceof WebView)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    todo.add(group.getChildAt(i));
                }
            }
        }
        return all;
    }

    private void print() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== no screen: the app has left");
            // Notifications are still printed after the app leaves, as the shade keeps them.
            PlayServices.printNotifications();
            return;
        }
        if (hidden) {
            System.out.println("== no screen: the app is in the background");
            return;
        }
        Activity top = stack.peek().get();
        System.out.println("== screen: " + top.getClass().getName());
        for (View view : views(roots())) {
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof WebView) {
                System.out.println("   web: " + ((WebView) view).getUrl());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   text: " + ((TextView) view).getText().toString().replace('\n', ' '));
            } else if (view instanceof CompoundButton) {
                System.out.println("   switch: " + (((CompoundButton) view).isChecked() ? "on" : "off"));
            }
        }
        PlayServices.printNotifications();
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed once, the first time its text differs from the last one printed.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast;
        }
        if (out == null) {
            return;
        }
        View root = top.getWindow().getDecorView();
        // At least 1 px each way, as a bitmap cannot be created with a zero size before layout.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Shown dialogs are drawn over the activity's window onto the same bitmap.
        for (View dialog : roots()) {
            if (dialog != root) {
                dialog.draw(canvas);
            }
        }
        File png = new File(out, String.format("%02d.png", shot++));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   png: " + png.getPath());
    }
}
