package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as a device would: creates the Application of the manifest, starts
 * the launcher activity (or the activity a URI is routed to), follows every activity the app starts,
 * and after each step prints the screen in front (activity, visible texts, WebView URLs) and writes
 * a PNG of it to target/launcher/. The steps, separated by ";;", stand in for the user and the page:
 * <pre>
 *   open URI                      start (or send) a VIEW intent for the URI
 *   tap TEXT-OR-ID                click the view with that text, content description or id name
 *   type ID-OR-HINT TEXT          type into a field
 *   js NAME.METHOD [JSON-ARGS]    call a @JavascriptInterface method the page would call
 *   smash SERVICE.ACTION JSON     call a Cordova/SMASH plugin action as the page would
 *   back                          press back
 *   wait MS                       let the app run
 * </pre>
 * Started with the README's start command (steps in -Dsteps=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<WebView, String> pagesLoaded = new HashMap<>();
    private final File out = new File("target/launcher");
    private int shot;
    private String lastToast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty("launch.steps", "").split(";;")) {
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
        first.setPackage(app.getPackageName());
        System.out.println("> start " + first);
        start(resolve(first), -1);
        settle();
        print();
        for (String step : steps) {
            System.out.println("> " + step);
            try {
                step(step);
            } catch (Exception e) {
                System.out.println("  step failed: " + e);
            }
            settle();
            print();
        }
    }

    private Intent resolve(Intent intent) {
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
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controller.get().getIntent().putExtra("launcher.requestCode", requestCode);
        stack.push(controller);
        controller.setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** Lets the app run: main looper, started and finished activities, page loads, until quiet. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < end) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (started != null) {
                Intent intent = started.intent;
                if (intent.getComponent() == null && intent.getPackage() == null) {
                    System.out.println("  leaves the app: " + intent);
                } else {
                    System.out.println("  starts " + intent.getComponent().getShortClassName());
                    start(resolve(intent), started.requestCode);
                }
                busy = true;
            }
            ActivityController<? extends Activity> top = stack.peek();
            if (top != null && top.get().isFinishing()) {
                finishTop();
                busy = true;
            }
            busy |= loadPages();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 10 : 100);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        Activity done = top.get();
        System.out.println("  " + done.getClass().getSimpleName() + " finished");
        top.pause();
        ActivityController<? extends Activity> below = stack.peek();
        int requestCode = done.getIntent().getIntExtra("launcher.requestCode", -1);
        if (below != null) {
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
        top.stop().destroy();
    }

    /** The device's part of a page load: the WebView tells its client the page started and finished. */
    private boolean loadPages() {
        boolean loaded = false;
        for (View view : views(roots())) {
            if (view instanceof WebView) {
                WebView web = (WebView) view;
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != null && !url.equals(pagesLoaded.get(web))) {
                    pagesLoaded.put(web, url);
                    shadowOf(web).pushEntryToHistory(url);
                    shadowOf(web).performSuccessfulPageLoadClientCallbacks();
                    loaded = true;
                }
            }
        }
        return loaded;
    }

    private void step(String step) throws Exception {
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
                while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                if (target == null) {
                    throw new IllegalArgumentException("nothing to tap: " + arg);
                }
                target.performClick();
                break;
            case "type":
                String[] field = arg.split("\\s+", 2);
                ((EditText) find(field[0], true)).setText(field.length > 1 ? field[1] : "");
                break;
            case "js":
                callJavascriptInterface(arg);
                break;
            case "smash":
                callPlugin(arg);
                break;
            case "back":
                if (top instanceof ComponentActivity) {
                    ((ComponentActivity) top).getOnBackPressedDispatcher().onBackPressed();
                } else if (top != null) {
                    top.onBackPressed();
                }
                break;
            case "wait":
                Thread.sleep(Long.parseLong(arg.trim()));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + parts[0]);
        }
    }

    private void callJavascriptInterface(String arg) throws Exception {
        String[] call = arg.split("\\s+", 2);
        String name = call[0].substring(0, call[0].indexOf('.'));
        String method = call[0].substring(call[0].indexOf('.') + 1);
        JSONArray args = new JSONArray(call.length > 1 ? call[1] : "[]");
        for (View view : views(roots())) {
            Object bridge = view instanceof WebView ? shadowOf((WebView) view).getJavascriptInterface(name) : null;
            if (bridge == null) {
                continue;
            }
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length()) {
                    Object[] values = new Object[args.length()];
                    for (int i = 0; i < values.length; i++) {
                        Class<?> type = m.getParameterTypes()[i];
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
                            result[0] = e.getCause() != null ? e.getCause() : e;
                        }
                    });
                    thread.start();
                    while (thread.isAlive()) {
                        shadowOf(Looper.getMainLooper()).idle();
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
        String service = call[0].substring(0, call[0].indexOf('.'));
        String action = call[0].substring(call[0].indexOf('.') + 1);
        for (View view : views(roots())) {
            CordovaWebView cordova = view instanceof CordovaWebViewEngine.EngineView
                    ? ((CordovaWebViewEngine.EngineView) view).getCordovaWebView() : null;
            CordovaPlugin plugin = cordova == null ? null : cordova.getPluginManager().getPlugin(service);
            if (plugin == null) {
                continue;
            }
            CallbackContext callback = new CallbackContext("launcher", cordova) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    System.out.println("  " + call[0] + " replied " + (result.getStatus() == PluginResult.Status.OK.ordinal()
                            ? "OK " : "ERROR ") + result.getMessage());
                }
            };
            if (!plugin.execute(action, call.length > 1 ? call[1] : "[]", callback)) {
                System.out.println("  " + call[0] + ": no such action");
            }
            return;
        }
        throw new IllegalArgumentException("no web view with plugin " + service);
    }

    private View find(String what, boolean field) {
        Activity top = stack.peek().get();
        int id = top.getResources().getIdentifier(what, "id", top.getPackageName());
        for (View view : views(roots())) {
            if (!view.isShown()) {
                continue;
            }
            if (id != 0 && view.getId() == id) {
                return view;
            }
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
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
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
            return;
        }
        Activity top = stack.peek().get();
        System.out.println("== screen: " + top.getClass().getName());
        for (View view : views(roots())) {
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof WebView) {
                System.out.println("   web: " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   text: " + ((TextView) view).getText().toString().replace('\n', ' '));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast;
        }
        View root = top.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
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
