/*
 * Value object for one weblab's assignment as taken from a service response: the treatment, the
 * allocation version, and whether a trigger may be recorded for it.
 */
package com.amazon.weblab.mobile.service;

/**
 * A weblab's assignment as the service sent it; treatment and version are null for a weblab the
 * service does not know.
 */
class ServiceAssignment {
    private final String mTreatment;
    private final String mVersion;
    private final boolean mMayTrigger;

    ServiceAssignment(final String weblab, final String treatment, final String version, final boolean mayTrigger) {
        mTreatment = treatment;
        mVersion = version;
        mMayTrigger = mayTrigger;
    }

    String getTreatment() {
        return mTreatment;
    }

    String getVersion() {
        return mVersion;
    }

    boolean getMayTrigger() {
        return mMayTrigger;
    }
}
