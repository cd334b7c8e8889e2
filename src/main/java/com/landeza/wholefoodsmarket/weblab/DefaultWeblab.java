package com.landeza.wholefoodsmarket.weblab;

import com.amazon.weblab.mobile.IMobileWeblab;
import com.amazon.weblab.mobile.IMobileWeblabTreatmentAndTriggerResult;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Wrapper on top of the IMobileWeblab interface from the weblab JAR. Used as a way to give the user
 * a default treatment and not depend on weblab for that treatment. For example, if we want to test
 * a new color for the text on the home page, if the network is unavailable, we still want the user
 * to see the current version of the page which is a control treatment.
 */
public class DefaultWeblab implements IMobileWeblab {
    private final String weblabName;
    private final String defaultTreatment;

    /**
     * @param weblabName Name of the weblab to get treatment for
     * @param defaultTreatment Default treatment to display if we are not able to connect to Weblab
     * service.
     */
    public DefaultWeblab(final String weblabName, final String defaultTreatment) {
        this.weblabName = weblabName;
        this.defaultTreatment = defaultTreatment;
    }

    @Override
    public String getName() {
        return weblabName;
    }

    @Override
    public Future<MobileWeblabTriggerResult> recordTrigger() throws RejectedExecutionException {
        // No trigger is sent to the service; the result is reported as OVERRIDDEN at once, so
        // callers never wait on the network.
        return Futures.immediateFuture(MobileWeblabTriggerResult.OVERRIDDEN);
    }

    @Override
    public String getTreatmentAssignment() {
        // Always the treatment given at construction, whatever the service would assign.
        return defaultTreatment;
    }

    @Override
    public IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger()
            throws RejectedExecutionException {
        // Both parts delegate to this instance, so the treatment and trigger stay consistent with
        // the two methods above.
        return new IMobileWeblabTreatmentAndTriggerResult() {
            @Override
            public String getTreatment() {
                return getTreatmentAssignment();
            }

            @Override
            public Future<MobileWeblabTriggerResult> getFutureMobileWeblabTrigger() {
                return recordTrigger();
            }
        };
    }
}
