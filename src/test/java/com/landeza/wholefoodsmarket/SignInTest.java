/*
 * Walks through sign-in and sign-out in the Launcher-driven app, starting from the welcome screen,
 * with the local services started in setUp and the sign-in account given by a system property. The
 * tests check where each customer lands: PrimeCodeActivity for a Prime member, SalesFlyerActivity
 * otherwise. They also check that a cancelled sign-in stays signed out, that both the List tab's
 * prompt and a page's loginFromApp call sign in, and that sign-out clears the stored directed id,
 * the account and the recognition token. Singletons.reset keeps one test's app state from reaching
 * the next.
 */
package com.landeza.wholefoodsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.wfm.util.AscSecuredStorage;
import com.landeza.wholefoodsmarket.shoppinglist.ASLWebViewFragment;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.tabs.UnauthenticatedFragment;
import com.landeza.wholefoodsmarket.util.DataStore;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

import launcher.Launcher;
import localservices.CharlieService;
import localservices.LocalService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signing in and out as a user does it from the start, with the sign-in stand-in's account and the
 * local services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class SignInTest {
    private static final String ACCOUNT = "amzn1.account.TEST";
    // The welcome-screen call with signIn true, sent as the user's first action.
    private static final String SIGN_IN = "smash WfmSMASH.dismissWelcomeScreen {\"signIn\":true}";

    private final Launcher device = new Launcher();
    private List<LocalService> services;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        services = Launcher.startServices();
        // Holds the account id and a display name separated by a bar; when the property is absent,
        // sign-in is cancelled, as the third test shows.
        System.setProperty("map.signin.account", ACCOUNT + "|Jane Doe");
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
        System.clearProperty("map.signin.account");
    }

    @Test
    public void aPrimeMemberLandsOnThePrimeCodeAndSigningOutClearsTheAccountAndQrCode() throws Exception {
        ((CharlieService) services.get(0)).setPrimeMembership(ACCOUNT, "PRIME");
        device.runSteps(SIGN_IN);
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
        // Fetching the QR info stores a recognition token, so sign-out has one to clear.
        device.perform("smash WfmSMASH.getUQRInfo {}");
        final AscSecuredStorage qrData = new AscSecuredStorage(RuntimeEnvironment.getApplication());
        assertNotNull(qrData.getRecognitionToken());

        device.perform("smash WfmSMASH.signOut {}");
        final MAPAccountManager map = new MAPAccountManager(RuntimeEnvironment.getApplication());
        // The sign-out work runs on the event bus's threads.
        for (int i = 0; i < 100 && (qrData.getRecognitionToken() != null || map.getAccount() != null); i++) {
            Thread.sleep(20);
        }

        assertEquals(DefaultWelcomeActivity.class, device.front().getClass());
        assertNull(DataStore.getString(DataStore.SIGNED_IN_DIRECTED_ID));
        assertNull(map.getAccount());
        assertNull(qrData.getRecognitionToken());
        // Sign-out keeps the first-app-start flag, so not all stored data is wiped.
        assertTrue(DataStore.getBoolean("OneTimeEventFired_FirstAppStart"));
    }

    @Test
    public void aCustomerWithoutPrimeLandsOnSavingsSignedIn() throws Exception {
        device.runSteps(SIGN_IN);

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals(ACCOUNT, DataStore.getString(DataStore.SIGNED_IN_DIRECTED_ID));
        // Signed in without Prime, the savings page loads with the authenticated flag and the
        // store id in its query.
        assertEquals("https://www.grocer.example/sales-flyer?source=webApp&authenticated=yes&store-id=10145",
                device.webUrl());
    }

    @Test
    public void aCancelledSignInStaysSignedOutOnTheScreenThatAsked() throws Exception {
        // With no account property, registration yields no account, and the app stays on the
        // welcome screen signed out.
        System.clearProperty("map.signin.account");
        device.runSteps(SIGN_IN);

        assertEquals(DefaultWelcomeActivity.class, device.front().getClass());
        assertNull(DataStore.getString(DataStore.SIGNED_IN_DIRECTED_ID));
    }

    @Test
    public void theListTabsPromptSignsInAndShowsTheList() throws Exception {
        // Steps are separated by ";;": decline sign-in, then open the List tab, which shows the
        // signed-out prompt.
        device.runSteps("smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false};;tap List");
        assertEquals(UnauthenticatedFragment.class, shownFragment());

        device.perform("tap Sign in");

        assertEquals(ASLWebViewFragment.class, shownFragment());
        assertEquals(ACCOUNT, DataStore.getString(DataStore.SIGNED_IN_DIRECTED_ID));
    }

    @Test
    public void aPageSignsInAndItsTabOpensTheRedirectPageWhenShownAgain() throws Exception {
        device.runSteps("smash WfmSMASH.dismissWelcomeScreen {\"signIn\":false}");

        final JSONObject call = new JSONObject().put("callbackId", "c1")
                .put("params", new JSONObject().put("redirectUrl", "https://www.grocer.example/deals"));
        // The page's call arrives as a JSON array holding one string: the JSON with the callback
        // id and the redirect URL.
        device.perform("js WfmAndroid.loginFromApp " + new JSONArray().put(call.toString()));
        assertEquals(ACCOUNT, DataStore.getString(DataStore.SIGNED_IN_DIRECTED_ID));
        // Leaving for Home and coming back to Savings makes the tab load the stored redirect page
        // instead of its default.
        device.perform("tap Home");
        device.perform("tap Savings");

        assertEquals(SalesFlyerActivity.class, device.front().getClass());
        assertEquals("https://www.grocer.example/deals", device.webUrl());
    }

    private Class<?> shownFragment() {
        // If the container holds no fragment, getClass throws NullPointerException rather than the
        // method returning null.
        return ((FragmentActivity) device.front()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass();
    }
}
