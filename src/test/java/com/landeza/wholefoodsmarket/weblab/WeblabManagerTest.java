/*
 * Checks that the weblab manager takes its treatment from the local assignment service. With the
 * service running and an account signed in, the client is initialized asynchronously and polled
 * until ready. The first lookup then returns control, and a client update brings in T1.
 */
package com.landeza.wholefoodsmarket.weblab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.landeza.wholefoodsmarket.WFMApplication;

import localservices.WeblabAssignmentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's weblab manager, with the client its init task creates, against the local assignment
 * service (stubs/localservices/weblab-allocations.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class WeblabManagerTest {
    private static final String LAUNCHED = "WFM_ANDROID_LAUNCHED_100001";

    private final WeblabAssignmentService service = new WeblabAssignmentService();

    public WeblabManagerTest() throws Exception {
    }

    @After
    public void tearDown() {
        service.stop();
        System.clearProperty("weblab.service.url");
        System.clearProperty("map.signin.account");
    }

    @Test
    public void treatmentComesFromTheAssignmentService() throws Exception {
        // start is given the property that the client reads the service URL from; tearDown clears
        // it.
        service.start("weblab.service.url");
        final WFMApplication application = (WFMApplication) RuntimeEnvironment.getApplication();
        // Signed in, so the client gets a session id.
        System.setProperty("map.signin.account", "amzn1.account.TEST|Jane Doe");
        // get() waits until registration is finished, so the account is in place before the client
        // is initialized.
        new MAPAccountManager(application).registerAccount(RegistrationType.WITH_SSO_CODE, new Bundle(), null).get();

        final WeblabManager manager = application.getWeblabManager();
        manager.initializeWeblabClientAsync(new WeblabClientInitCallback(manager, application.getMetricsFactory()));
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper so callbacks
        // posted there can finish initialization.
        for (int i = 0; i < 500 && !manager.isInitialized(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.isInitialized());

        // Registered by the first request, which gets the default.
        assertEquals(WeblabManager.TREATMENT_CONTROL, manager.getTreatment(LAUNCHED));
        manager.getWeblabClient().update();
        assertEquals(WeblabManager.TREATMENT_T1, manager.getTreatment(LAUNCHED));
    }
}
