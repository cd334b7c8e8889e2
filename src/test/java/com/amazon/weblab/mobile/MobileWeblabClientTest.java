/*
 * Builds a weblab client through the factory, as the app does, against a local
 * WeblabAssignmentService that setUp starts for each test. Each test checks one behaviour: an
 * update replaces the default treatments, a cached treatment outlives a failed update, and an
 * invalid weblab name is handled. setUp clears the debuggable flag and turns off update-at-init,
 * so a new client answers only from the defaults it was given. tearDown stops the service and
 * clears the property name that start was given. createClient registers every named weblab with
 * default treatment C before calling the factory.
 */
package com.amazon.weblab.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.service.MobileWeblabDomain;
import com.amazon.weblab.mobile.settings.Interval;
import com.amazon.weblab.mobile.settings.MobileWeblabCachePolicyType;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import localservices.WeblabAssignmentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weblab client as the app creates it, against the local assignment service
 * (stubs/localservices/weblab-allocations.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileWeblabClientTest {
    private static final String LAUNCHED = "WFM_ANDROID_LAUNCHED_100001";
    private static final String SPLIT = "WFM_ANDROID_SPLIT_100002";

    private final WeblabAssignmentService service = new WeblabAssignmentService();
    private Context context;
    private MobileWeblabRuntimeConfiguration config;

    public MobileWeblabClientTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        service.start("weblab.service.url");
        context = RuntimeEnvironment.getApplication();
        // Clearing FLAG_DEBUGGABLE makes the client act as a release build; the last test sets the
        // flag again to reach the stricter path.
        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        config = new MobileWeblabRuntimeConfiguration(context.getDir("weblab", Context.MODE_PRIVATE).getAbsolutePath());
        // With update at init off, nothing reaches the service until a test calls update or reads
        // an expired treatment, so first reads return the default C.
        config.setUpdateAtInitEnabled(false);
    }

    @After
    public void tearDown() {
        service.stop();
        System.clearProperty("weblab.service.url");
    }

    private IMobileWeblabClient createClient(final String... weblabs) {
        final MobileWeblabClientAttributes attributes = new MobileWeblabClientAttributes("WfmMobileAndroid",
                "WfmMobileAndroid", "6.5.758", MobileWeblabOS.ANDROID, "35", MobileWeblabDomain.PROD);
        for (String weblab : weblabs) {
            attributes.addWeblab(weblab, "C");
        }
        // Every call builds a new client on the same config object and storage directory, so
        // config changes a test makes before calling this apply to that client.
        return MobileWeblabClientFactory.createMobileWeblabClient(attributes, config, "123-4567890-1234567",
                "MARKETPLACE_ID_PLACEHOLDER", null, context);
    }

    @Test
    public void treatmentsAndTriggersGoThroughTheService() throws Exception {
        final IMobileWeblabClient client = createClient(LAUNCHED, SPLIT);
        // No update has run yet, so the answer comes from the attributes, which give C to every
        // weblab.
        assertEquals("C", client.getWeblab(LAUNCHED).getTreatmentAssignment());

        // update returns true once the service has answered; after that, LAUNCHED reads T1 from
        // the allocations the local service serves.
        assertTrue(client.update());
        assertEquals("T1", client.getWeblab(LAUNCHED).getTreatmentAssignment());
        // The split weblab may be triggered, and the service agrees with the treatment it gave.
        assertEquals(MobileWeblabTriggerResult.SUCCESSFUL, client.getWeblab(SPLIT).recordTrigger().get());
    }

    @Test
    public void expiredTreatmentIsKeptWhileTheServiceIsDown() throws Exception {
        // ON_FIRST with a zero TTL makes the treatment expire right after the update, so the later
        // reads take the expired path.
        config.setCachePolicy(MobileWeblabCachePolicyType.ON_FIRST);
        config.setTtl(new Interval(0, TimeUnit.MILLISECONDS));
        final IMobileWeblabClient client = createClient(LAUNCHED);
        client.update();
        service.stop();
        // Sleeping 2 ms makes sure the clock has moved past the zero-length TTL.
        Thread.sleep(2);

        // Expired: reading it starts an update, which fails.
        assertEquals("T1", client.getWeblab(LAUNCHED).getTreatmentAssignment());
        // A direct update surfaces the outage as MobileWeblabException, and the read after it
        // still returns the cached T1.
        try {
            client.update();
            fail("The service is down");
        } catch (MobileWeblabException expected) {
        }
        assertEquals("T1", client.getWeblab(LAUNCHED).getTreatmentAssignment());
    }

    @Test
    public void invalidWeblabNameIsKeptFromTheService() throws Exception {
        final IMobileWeblabClient client = createClient(LAUNCHED);
        // A lower-case name fails the client's name check; in a release build it is still added,
        // but the service is never asked about it.
        client.addWeblab("wfm-lower-case", "C");

        client.update();
        final IMobileWeblab invalid = client.getWeblab("wfm-lower-case");
        // The service never answers for this name, so it keeps the default C after the update.
        assertEquals("C", invalid.getTreatmentAssignment());
        try {
            // recordTrigger returns a future; its failure arrives wrapped in ExecutionException,
            // with the client's exception as the cause.
            invalid.recordTrigger().get();
            fail("An invalid weblab is never triggered");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof MobileWeblabException);
        }
        // Locking still works for the invalid name, and it locks only that weblab.
        client.lockWeblab("wfm-lower-case", "T2");
        assertEquals("T2", client.getWeblab("wfm-lower-case").getTreatmentAssignment());
        assertFalse(client.isWeblabLocked(LAUNCHED));

        // Debuggable builds refuse it outright.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            // With FLAG_DEBUGGABLE set, building a client with the invalid name throws
            // IllegalArgumentException instead of keeping the weblab.
            createClient("wfm-lower-case");
            fail("Invalid name accepted in a debuggable build");
        } catch (IllegalArgumentException expected) {
        }
    }
}
