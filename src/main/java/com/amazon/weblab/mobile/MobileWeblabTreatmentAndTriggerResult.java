/*
 * Pairs a treatment that is read at once with the pending result of recording its trigger, so a
 * caller can use the treatment right away and wait on the future only if it needs the trigger's
 * outcome.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.Future;

class MobileWeblabTreatmentAndTriggerResult implements IMobileWeblabTreatmentAndTriggerResult {
    private final String mTreatment;
    private final Future<MobileWeblabTriggerResult> mTriggerResult;

    /**
     * Both values are stored as given, and neither is checked for null.
     */
    MobileWeblabTreatmentAndTriggerResult(final String treatment, final Future<MobileWeblabTriggerResult> triggerResult) {
        mTreatment = treatment;
        mTriggerResult = triggerResult;
    }

    @Override
    public String getTreatment() {
        return mTreatment;
    }

    @Override
    public Future<MobileWeblabTriggerResult> getFutureMobileWeblabTrigger() {
        return mTriggerResult;
    }
}
