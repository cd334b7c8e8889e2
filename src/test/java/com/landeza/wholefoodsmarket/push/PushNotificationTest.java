/*
 * Drives the app through the launcher's device host to check push handling end to end. A token
 * delivered by FCM is stored for the account only after sign-in. Tapping a notification opens the
 * tab its link names, or the opt-in screen when it has no link. The topic switch subscribes and
 * unsubscribes. The local services start in setUp and stop in tearDown, and push state set on
 * other threads is read through await.
 */
package com.landeza.wholefoodsmarket.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.Singletons;
import com.landeza.wholefoodsmarket.tabs.AccountActivity;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Launcher;
import launcher.PlayServices;
import localservices.CharlieService;
import localservices.LocalService;
import localservices.PushNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Push notifications as the app joins them, run through the start command's host on a device with
 * Play services: FCM hands the app a token and messages, the customer opens a notification and
 * switches topics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class, PlayServices.class,
        PlayServices.UpdatedPendingIntent.class})
public class PushNotificationTest {
    // The same account id is used for the sign-in property and for every lookup on the push
    // service, so the two must match.
    private static final String ACCOUNT = "amzn1.account.PUSH";
    // This SMASH call leaves the welcome screen choosing sign-in, which the first test needs
    // before the token is stored.
    private static final String SIGN_IN = "smash WfmSMASH.dismissWelcomeScreen {\"signIn\":true}";
    private static final String CONTENT = "https://www.amazon.com:443/wholefoodsapp/app/v1/content/";

    private final Launcher device = new Launcher();
    private List<LocalService> services;
    private PushNotificationService push;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Account id and display name joined by '|' for sign-in to read; tearDown clears it so it
        // does not carry into later tests.
        System.setProperty("map.signin.account", ACCOUNT + "|Jane Doe");
        services = Launcher.startServices();
        // The casts depend on the order startServices returns: index 0 must be the CharlieService
        // and index 4 the push service.
        push = (PushNotificationService) services.get(4);
        ((CharlieService) services.get(0)).setPrimeMembership(ACCOUNT, "PRIME");
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
        System.clearProperty("map.signin.account");
    }

    @Test
    public void theTokenIsRegisteredOnSignInAndAMessageWithADeepLinkOpensItsTab() throws Exception {
        device.runSteps("fcm token token-1");
        // A token that arrives before sign-in is not yet stored for the account.
        assertNull(push.deviceToken(ACCOUNT));
        device.perform(SIGN_IN);
        // Storing the token happens off the test thread, so the value is polled before it is
        // checked.
        await(() -> push.deviceToken(ACCOUNT) != null);
        assertEquals("token-1", push.deviceToken(ACCOUNT));

        device.perform("fcm message {\"pinpoint.campaign.campaign_id\":\"c1\",\"pinpoint.notification.title\":\"Offers\","
                + "\"pinpoint.deeplink\":\"https://www.grocer.example/app/account\"}");
        device.perform("notification Offers");

        assertEquals(AccountActivity.class, device.front().getClass());
        assertEquals(CONTENT + "account/index.html", device.webUrl());
    }

    @Test
    public void aNotificationKeepsItsLinkWhenAnotherComesAfterIt() throws Exception {
        // There are two messages in one run, and only the first has a link; opening the first
        // afterwards must still follow its own link.
        device.runSteps("fcm message {\"pinpoint.campaign.campaign_id\":\"c9\",\"pinpoint.notification.title\":\"Weekly deals\","
                + "\"pinpoint.deeplink\":\"https://www.grocer.example/app/offers\"};;"
                + "fcm message {\"pinpoint.campaign.campaign_id\":\"c10\",\"pinpoint.notification.title\":\"Order ready\"}");
        device.perform("notification Weekly deals");

        assertEquals(AccountActivity.class, device.front().getClass());
        assertEquals("https://www.amazon.com:443/wholefoodsapp/promotions", device.webUrl());
    }

    @Test
    public void aMessageWithoutALinkOpensTheStartAndTheOptInOverIt() throws Exception {
        device.runSteps(SIGN_IN + ";;fcm message {\"pinpoint.campaign.campaign_id\":\"c2\",\"pinpoint.notification.title\":\"Hello\"}");
        device.perform("notification Hello");

        // With no link, the opt-in screen is on top; its first button dismisses it and reveals the
        // start tab underneath.
        assertEquals(NotificationOptInActivity.class, device.front().getClass());
        device.perform("tap notification_permission_button1");
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
    }

    @Test
    public void switchingATopicOnAndOffReachesTheService() throws Exception {
        device.runSteps(SIGN_IN + ";;smash WfmSMASH.loadUrl {\"url\":\"" + CONTENT + "account/index.html\"}"
                + ";;smash WfmSMASH.loadUrl {\"url\":\"" + CONTENT + "push-notification-settings\"}");
        assertEquals(AccountActivity.class, device.front().getClass());
        // The switch appears only once the settings page has loaded, so up to 25 wait steps are
        // taken; if it never appears, the tap below fails.
        for (int i = 0; i < 25 && device.front().findViewById(R.id.push_topic_switch) == null; i++) {
            device.perform("wait 200");
        }

        device.perform("tap push_topic_switch");
        // Each tap flips the subscription, which reaches the service off the test thread, hence
        // the polling before each assert.
        await(() -> push.isSubscribed(ACCOUNT, "weekly-sales"));
        assertTrue(push.isSubscribed(ACCOUNT, "weekly-sales"));
        device.perform("tap push_topic_switch");
        await(() -> !push.isSubscribed(ACCOUNT, "weekly-sales"));
        assertFalse(push.isSubscribed(ACCOUNT, "weekly-sales"));
    }

    /** The app calls the push service from EventBus's background threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds at most, and returns quietly on
        // timeout so the assertion after it reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
