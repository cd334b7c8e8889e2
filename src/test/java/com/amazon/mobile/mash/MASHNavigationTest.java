/*
 * Robolectric tests that build the configuration activity, take its web fragment from the fragment
 * stack, and drive the navigation stack plugin and the web view client directly. setUp leaves a
 * one-entry stack whose web view has the config page in its history; the helper call runs a plugin
 * action, idles the main looper, and returns what the page would have been sent. Most checks read
 * the stack size and the pending load stored in the top fragment's arguments.
 */
package com.amazon.mobile.mash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.amazon.mobile.mash.api.MASHPluginManager;
import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.navigate.FragmentStack;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MASH's own host, the configuration activity, with its web fragment on a fragment stack: page
 * calls to the MASHNavStack plugin and navigations of the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MASHNavigationTest {
    private static final String PAGES = "https://www.amazon.com/wholefoodsapp/";
    private static final String CONFIG_PAGE = "file:///android_asset/smash/config.html";

    /**
     * The stack from the activity layout; its size is the number of pages in the app's navigation.
     */
    private FragmentStack mStack;
    /**
     * Web view of the bottom fragment, the config page; navigations are started from it.
     */
    private MASHWebView mWebView;
    /**
     * The plugin under test, looked up by its service name from the web view's plugin manager.
     */
    private CordovaPlugin mNavStack;

    @Before
    public void setUp() {
        final ActivityController<MASHConfigurationActivity> controller =
                Robolectric.buildActivity(MASHConfigurationActivity.class);
        // The theme is set before setup because AppCompat views need an AppCompat theme when the
        // activity inflates them.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // setup drives the activity through create, start and resume, so the stack already holds
        // the config fragment.
        controller.setup();
        mStack = controller.get().findViewById(R.id.stack);
        mWebView = ((MASHWebFragment) mStack.peekFragment()).getWebView();
        // The engine's part: the page the fragment loaded through Cordova enters the history.
        assertEquals(CONFIG_PAGE, shadowOf(mWebView).getLastLoadedUrl());
        shadowOf(mWebView).pushEntryToHistory(CONFIG_PAGE);
        final PluginManager plugins = mWebView.getCordovaWebView().getPluginManager();
        // The plugin manager must be the app's own type for the plugin lookup below to reach the
        // navigation plugin.
        assertTrue(plugins instanceof MASHPluginManager);
        mNavStack = plugins.getPlugin("MASHNavStack");
    }

    @Test
    public void runsANavigationSequenceOfThePage() throws Exception {
        // Starting from 1 page: forward to list makes 2, forward to item 3, back one 2, and
        // replace swaps the top for search, so 2 pages remain with search on top.
        final Callback callback = call("PerformNavigationStackSequence", "["
                + "{\"op\":\"forward\",\"url\":\"" + PAGES + "list.html\"},"
                + "{\"op\":\"forward\",\"url\":\"" + PAGES + "item.html\",\"transitionEffect\":\"none\","
                + "\"blockUserInteraction\":{\"timeout\":500,\"waitMessage\":\"Loading\"}},"
                + "{\"op\":\"back\",\"backAmount\":1},"
                + "{\"op\":\"replace\",\"url\":\"" + PAGES + "search.html\",\"method\":\"POST\","
                + "\"parameters\":{\"q\":\"kale & eggs\"}}]");

        assertNull(callback.error);
        assertEquals(2, mStack.size());
        // The replaced page has not loaded yet; its URL and POST method wait in the fragment's
        // arguments.
        final NavigationParameters top = pendingLoad(mStack.peekFragment());
        assertEquals(PAGES + "search.html", top.getTargetUri().toString());
        assertEquals("POST", top.getMethod());

        // Named arguments: a bookmark on the first page, then back to it.
        assertEquals(PluginResult.Status.OK.ordinal(),
                call("SetBookmark", "{\"bookmark\":\"config\"}").status);
        // The sequence is passed as an object with an operations array instead of a bare array;
        // both forms are accepted.
        assertNull(call("PerformNavigationStackSequence",
                "{\"operations\":[{\"op\":\"backToBookmark\",\"bookmark\":\"config\"}]}").error);
        // Going back to the bookmark leaves only the config page.
        assertEquals(1, mStack.size());
    }

    @Test
    public void reportsWhatThePluginCannotDo() throws Exception {
        // An unknown action returns false, which Cordova takes as the action not existing; no
        // reply is sent.
        assertFalse(mNavStack.execute("Fly", "[]", new Callback()));
        // A bookmark call without a bookmark name fails as invalid arguments.
        assertEquals("INVALID_ARGUMENTS", call("SetBookmark", "{}").error.getString("code"));
        // Going back one page from a stack of one is reported as UNKNOWN.
        assertEquals("UNKNOWN", call("PerformNavigationStackSequence",
                "[{\"op\":\"back\",\"backAmount\":1}]").error.getString("code"));
        // An unsupported transition effect is rejected as invalid arguments.
        assertEquals("INVALID_ARGUMENTS", call("PerformNavigationStackSequence",
                "[{\"op\":\"forward\",\"url\":\"" + PAGES + "a.html\",\"transitionEffect\":\"spin\"}]")
                .error.getString("code"));
        // None of the failing calls changed the stack.
        assertEquals(1, mStack.size());
    }

    @Test
    public void keepsNavigationsInTheAppUnlessTheDelegateTakesThem() {
        final MASHWebViewClient client = mWebView.getWebViewClient();

        // A link to another app page is taken over and pushed as a new fragment instead of loading
        // in this web view.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, PAGES + "list.html"));
        assertEquals(2, mStack.size());
        assertEquals(PAGES + "list.html", pendingLoad(mStack.peekFragment()).getTargetUri().toString());

        // With app-nav-type=none the stack stays at 2 and the top now holds the cart page, so this
        // load replaced the top entry instead of adding one.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, PAGES + "cart.html?app-nav-type=none"));
        assertEquals(2, mStack.size());
        assertEquals(PAGES + "cart.html?app-nav-type=none",
                pendingLoad(mStack.peekFragment()).getTargetUri().toString());

        // The page the web view shows reloads in place.
        assertFalse(client.shouldOverrideUrlLoading(mWebView, CONFIG_PAGE));

        final List<String> elsewhere = new ArrayList<String>();
        // The delegate takes only tel links; List.add returns true, so the lambda reports them as
        // handled after recording them.
        client.setNavigationDelegate(request -> "tel".equals(request.getUri().getScheme())
                && elsewhere.add(request.getUri().toString()));
        // The delegate handled the link, so no fragment was pushed and the stack stays at 2.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "tel:5125550100"));
        assertEquals(2, mStack.size());
        assertEquals("[tel:5125550100]", elsewhere.toString());
    }

    private Callback call(final String action, final String args) throws Exception {
        final Callback callback = new Callback();
        // Asserting true makes an unknown action fail here instead of waiting on a reply that
        // never comes.
        assertTrue(mNavStack.execute(action, args, callback));
        // Plugin replies are posted to the main looper; idling runs them before the callback is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    private static NavigationParameters pendingLoad(final Fragment fragment) {
        // Reads the NavigationParameters the web fragment keeps under PENDING_LOAD until it loads
        // them.
        return fragment.getArguments().getParcelable(MASHWebFragment.PENDING_LOAD);
    }

    /** What the page would receive. */
    private static final class Callback extends CallbackContext {
        /**
         * -1 until a reply arrives, then the reply's status ordinal.
         */
        int status = -1;
        JSONObject error;

        Callback() {
            // Replies are captured in sendPluginResult instead of being passed to a web view,
            // which is why null can be given here.
            super("MASHNavStack1", null);
        }

        @Override
        public void sendPluginResult(final PluginResult result) {
            status = result.getStatus();
            // Only error replies are parsed, and their message must be a JSON object; anything
            // else fails the test with an AssertionError.
            if (result.getStatus() == PluginResult.Status.ERROR.ordinal()) {
                try {
                    error = new JSONObject(result.getMessage());
                } catch (final Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
