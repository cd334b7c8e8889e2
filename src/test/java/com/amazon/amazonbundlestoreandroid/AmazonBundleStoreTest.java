/*
 * Robolectric tests that start one local BundleStoreService for the class, publish a bundle to it,
 * then run the update manager's checkForUpdates. Each test first resets Singletons and sets up the
 * bundle store again, so no shared-preference or manager state carries from one test to the next.
 * The helper checkForUpdates turns the promise's outcome into a "resolve ..." or "reject ..."
 * string that each test compares exactly.
 */
package com.amazon.amazonbundlestoreandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.facebook.react.bridge.Promise;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import localservices.BundleStoreService;

import org.junit.AfterClass;
import com.landeza.wholefoodsmarket.Singletons;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundle updater as the app sets it up (AmazonBundleStoreInitTask), checking the local bundle
 * store, whose bundles are signed by a test key. The updater keeps its own trust store, so the
 * test key's certificate does not reach a trusted anchor.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonBundleStoreTest {
    /**
     * Static so every test talks to the one service started in startService; the URL it is started
     * with is also read back from the system property of that name.
     */
    private static BundleStoreService service;

    private Application application;

    @BeforeClass
    public static void startService() throws Exception {
        // One service for the class: the updater keeps the base URL of its first request.
        service = new BundleStoreService();
        service.start(BundleStoreService.URL_PROPERTY);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
        // Clears the property so later test classes do not see this service's URL.
        System.clearProperty(BundleStoreService.URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        // Drops singletons from the previous test so init below builds fresh ones against the new
        // application.
        Singletons.reset();
        application = RuntimeEnvironment.getApplication();
        AmazonBundleStore.init(application, "ABS_ID_PLACEHOLDER_1", "ABS_ID_PLACEHOLDER_2", true, "6.2.661");
    }

    @Test
    public void downloadedBundleOutsideTheTrustStoreIsNotStored() throws Exception {
        // Publishes version code 2 while the app has no downloaded bundle, so an update is offered
        // and must fail verification.
        service.publish(2, "1.0.2", "// build 1.0.2\n".getBytes("UTF-8"));

        // The rejection message is the certificate path error, showing the download stopped at
        // signature checking.
        assertEquals("reject Path does not chain with any of the trust anchors", checkForUpdates());

        // Everything still points at the bundle shipped in the assets: nothing was loaded, written
        // under JSCode, or reported as the running version.
        assertEquals("DefaultBundle", SessionSharedPrefs.getInstance().getLoadBundleId());
        assertFalse(new File(application.getFilesDir(), "JSCode").exists());
        assertEquals("assets://index.android.bundle", AmazonBundleStore.getJSBundleFile());
        assertEquals("Offline Bundle", AmazonBundleStore.getBuildVersion());
    }

    @Test
    public void noUpdateWhenTheStoreHasTheVersionInUse() throws Exception {
        // The app already records version code 3, the same as the one published next, so the store
        // has nothing newer.
        SessionSharedPrefs.getInstance().setBundleVersionCode(3);
        service.publish(3, "1.0.3", "// build 1.0.3\n".getBytes("UTF-8"));

        assertEquals("resolve There is no bundle update", checkForUpdates());
    }

    @Test
    public void noUpdateWhenTheStoreOffersTheBundleAlreadyLoaded() throws Exception {
        service.publish(4, "1.0.4", "// build 1.0.4\n".getBytes("UTF-8"));
        // The id is read from the service after publishing, so the app claims exactly the bundle
        // the store offers, and the update check resolves without downloading.
        SessionSharedPrefs.getInstance().setLoadBundleId(publishedBundleId());

        assertEquals("resolve There is no bundle update", checkForUpdates());
    }

    private static String publishedBundleId() throws Exception {
        // Asks the service's metadata endpoint directly, with the same base URL the bundle store
        // was pointed at.
        final URL url = new URL(System.getProperty(BundleStoreService.URL_PROPERTY)
                + "/get-metadata/app/env/1/none/0/bucket");
        try (Reader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject().get("bundleId").getAsString();
        }
    }

    private String checkForUpdates() throws Exception {
        // A one-element array because the anonymous Promise can only write to an effectively final
        // variable; null means no reply yet.
        final String[] result = new String[1];
        AmazonBundleStoreUpdateManager.getInstance(application).checkForUpdates(new Promise() {
            @Override
            public void resolve(Object value) {
                // Every resolve and reject overload records one line, so the test sees the outcome
                // however the manager chose to report it.
                result[0] = "resolve " + value;
            }

            @Override
            public void reject(String code, String message) {
                result[0] = "reject " + message;
            }

            @Override
            public void reject(String message) {
                result[0] = "reject " + message;
            }

            @Override
            public void reject(String code, String message, Throwable e) {
                result[0] = "reject " + message;
            }

            @Override
            public void reject(String code, Throwable e) {
                result[0] = "reject " + e;
            }

            @Override
            public void reject(Throwable e) {
                result[0] = "reject " + e;
            }
        });
        // Replies come on the main looper, verification on a background task.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            // At most 500 rounds of 10 ms, about 5 seconds, after which result[0] may still be
            // null and the assertion fails on it.
            Thread.sleep(10);
            // Each round runs what the background work has posted to the main looper by then.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
