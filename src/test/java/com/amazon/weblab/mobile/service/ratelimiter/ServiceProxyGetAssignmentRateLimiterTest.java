/*
 * Checks that ServiceProxyGetAssignmentRateLimiter puts a doubling back-off in front of a failing
 * service proxy. The inner proxy counts its calls and throws while serviceDown is true, so the
 * count after each request shows whether the limiter forwarded it or rejected it. Time moves
 * through Robolectric's shadow clock rather than by sleeping, so each step lands exactly on a
 * back-off boundary.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.MobileWeblabGetTreatmentAssignmentResponse;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyGetAssignmentRateLimiterTest {
    /**
     * Counts calls that reached the inner proxy; a request the limiter rejects leaves it
     * unchanged.
     */
    private int calls;
    /**
     * Starts true so the early requests fail; the test sets it to false later to show that a
     * success resets the back-off.
     */
    private boolean serviceDown = true;

    private final ServiceProxyGetAssignmentRateLimiter limiter = new ServiceProxyGetAssignmentRateLimiter(
            new IServiceProxy() {
                @Override
                public MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(
                        SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs)
                        throws MobileWeblabException {
                    calls++;
                    if (serviceDown) {
                        throw new MobileWeblabException("Service down");
                    }
                    return new MobileWeblabGetTreatmentAssignmentResponse(Collections.emptyMap());
                }

                @Override
                public MobileWeblabTriggerResult recordTrigger(TreatmentAssignment treatment,
                        SessionInfo sessionInfo, CustomerInfo customerInfo) {
                    return MobileWeblabTriggerResult.SUCCESSFUL;
                }
            }, "WfmMobileAndroid");

    /**
     * Asks for assignments and returns how many calls reached the service so far.
     */
    private int request() {
        try {
            limiter.getTreatmentAssignments(new SessionInfo("123-4567890-1234567", "ATVPDKIKX0DER"),
                    new CustomerInfo(null), Collections.singleton("WFM_ANDROID_LAUNCHED_100001"));
        } catch (MobileWeblabException e) {
            // failed or rejected: the call count tells which
        }
        return calls;
    }

    /**
     * Moves the shadowed system clock forward; nothing actually sleeps.
     */
    private static void wait(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    @Test
    public void backsOffLongerAfterEachFailureInARow() {
        // Timeline: the failure at t=0 blocks until t=1. The failure at t=1 blocks until t=3, so
        // t=2 is rejected. The failure at t=3 blocks until t=7, so t=6 is rejected and t=7 goes
        // through.
        assertEquals(1, request());
        assertEquals("rejected within a second of the failure", 1, request());
        wait(1);
        assertEquals(2, request());
        wait(1);
        assertEquals("the second failure in a row waits two seconds", 2, request());
        wait(1);
        assertEquals(3, request());
        wait(3);
        assertEquals("the third waits four", 3, request());

        // The success at t=7 clears the back-off, so the request right after it is forwarded at
        // once.
        serviceDown = false;
        wait(1);
        assertEquals(4, request());
        assertEquals("no wait after a success", 5, request());
    }
}
