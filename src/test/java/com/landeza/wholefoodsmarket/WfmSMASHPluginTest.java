/*
 * Tests the plugin through Cordova's own plugin manager. setUp opens a ModalActivity on the store
 * selector route, lets the main looper settle, and takes the plugin registered as WfmSMASH from
 * its web view. call executes one action with a JSON argument string, idles the looper so replies
 * posted to the main thread arrive, and returns what the Callback captured. Tests whose work runs
 * on background threads instead poll while advancing the looper's clock.
 */
package com.landeza.wholefoodsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amazon.mobile.mash.constants.WebConstants;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.RouteConstants;

import localservices.CharlieService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The app's SMASH plugin as the store selector page calls it: Cordova creates it from config.xml
 * for the page's web view, and each call names an action with an object of arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class WfmSMASHPluginTest {
    /**
     * The directed id the sign-in should store, matched against the signedInDirectedId preference.
     */
    private static final String ACCOUNT = "amzn1.account.TEST";

    private final CharlieService service = new CharlieService();
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Started before the modal so the app's client calls during setup reach it.
        service.start(CharlieService.URL_PROPERTY);
        // Frames at the display's pace: the modal's layout listener asks for a new layout on every layout.
        ShadowChoreographer.setPaused(true);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra(WebConstants.getWebViewUrlKey(), RouteConstants.STORE_SELECTOR_ROUTE);
        // Setup runs the full lifecycle, so the web view and its plugins exist before the plugin
        // is looked up.
        final ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The name must match the plugin's entry in config.xml.
        plugin = modal.getModalWebView().getCordovaWebView().getPluginManager().getPlugin("WfmSMASH");
    }

    @After
    public void tearDown() {
        service.stop();
        // Cleared with the sign-in property so the next test starts without either.
        System.clearProperty(CharlieService.URL_PROPERTY);
        System.clearProperty("map.signin.account");
    }

    @Test
    public void readsBackTheSelectedStoreAndRejectsAnUnknownId() throws Exception {
        // Nothing is selected yet, so reading the store fails.
        assertEquals(PluginResult.Status.ERROR.ordinal(), call("getSelectedStoreBU", "{}").getStatus());

        assertEquals(PluginResult.Status.OK.ordinal(), call("setSelectedStoreBU", "{\"storeBU\":10230}").getStatus());
        // A non-numeric id is rejected, and the later read still returns 10230.
        assertEquals(PluginResult.Status.ERROR.ordinal(), call("setSelectedStoreBU", "{\"storeBU\":\"unknown\"}").getStatus());

        final PluginResult store = call("getSelectedStoreBU", "{}");
        assertEquals(PluginResult.Status.OK.ordinal(), store.getStatus());
        assertEquals(10230, new JSONObject(store.getMessage()).getInt("storeBU"));
    }

    @Test
    public void readsBackALocalPreference() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(),
                call("setLocalPrefsValue", "{\"prefsKey\":\"lastTab\",\"prefsValue\":\"savings\"}").getStatus());

        assertEquals("savings", call("getLocalPrefsValue", "{\"prefsKey\":\"lastTab\"}").getStrMessage());
    }

    @Test
    public void reportsAMissingArgument() throws Exception {
        final PluginResult result = call("setLocalPrefsValue", "{\"prefsValue\":\"savings\"}");

        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage(), result.getStrMessage().contains("prefsKey"));
        // An unknown action makes execute return false rather than send an error result.
        assertFalse(plugin.execute("fly", "{}", new Callback()));
    }

    @Test
    public void isAuthenticatedOnceSignedIn() throws Exception {
        assertFalse(isCustomerAuthenticated());

        System.setProperty("map.signin.account", ACCOUNT + "|Jane Doe");
        assertEquals(PluginResult.Status.OK.ordinal(), call("signIn", "{}").getStatus());
        // The sign-in runs on the app's task pool and reports on the main thread.
        for (int i = 0; i < 500 && !ACCOUNT.equals(DataStore.getString("signedInDirectedId")); i++) {
            Thread.sleep(10);
            idleTenMillis();
        }

        assertTrue(isCustomerAuthenticated());
    }

    @Test
    public void addShoppingItemReachesTheReactEmitter() throws Exception {
        final WFMApplication application = (WFMApplication) RuntimeEnvironment.getApplication();
        call("setSelectedStoreBU", "{\"storeBU\":10230}");
        // The app's init starts React with the built-in bundle (AmazonBundleStoreInitializer).
        for (int i = 0; i < 3000 && application.getReactEventEmitter() == null; i++) {
            Thread.sleep(10);
            idleTenMillis();
        }

        final PluginResult result = call("addShoppingItem",
                "{\"name\":\"Honeycrisp apples\",\"savingsId\":\"S-1\",\"type\":\"sale\",\"expiration\":\"2030-01-31\"}");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("AddShoppingItem successful", result.getStrMessage());
    }

    /**
     * The looper's clock moves with the wait: a frame the paused Choreographer holds runs, and the
     * sync barrier of its layout pass no longer keeps a background task's result from the main thread.
     */
    private static void idleTenMillis() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private boolean isCustomerAuthenticated() throws Exception {
        return new JSONObject(call("isCustomerAuthenticated", "{}").getMessage()).getBoolean("isCustomerAuthenticated");
    }

    private PluginResult call(final String action, final String args) throws Exception {
        final Callback callback = new Callback();
        // A known action must return true; false would mean the plugin did not handle it.
        assertTrue(plugin.execute(action, args, callback));
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the plugin did not reply by the time the looper went idle.
        return callback.result;
    }

    /** What the page would receive. */
    private static final class Callback extends CallbackContext {
        PluginResult result;

        Callback() {
            // The callback id is fixed and the web view is null; results reach only the overridden
            // sendPluginResult.
            super("WfmSMASH1", null);
        }

        @Override
        public void sendPluginResult(final PluginResult pluginResult) {
            // Keeps only the latest result, so a call sees just the last reply it got.
            result = pluginResult;
        }
    }
}
