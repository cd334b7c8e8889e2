/*
 * Holder passed between a repository and its storage, carrying the application version, the
 * session and the treatments by weblab name. The fields are final, but the map is kept as given
 * rather than copied, so its contents stay shared with whoever built it.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

/**
 * What a storage backup holds: the application version and session the treatments were fetched
 * for, and the treatments by weblab name.
 */
class StorageEntity {
    private final String mApplicationVersion;
    private final SessionInfo mSessionInfo;
    private final Map<String, TreatmentAssignment> mTreatments;

    StorageEntity(final String applicationVersion, final SessionInfo sessionInfo,
                  final Map<String, TreatmentAssignment> treatments) {
        mApplicationVersion = applicationVersion;
        mSessionInfo = sessionInfo;
        mTreatments = treatments;
    }

    String getApplicationVersion() {
        return mApplicationVersion;
    }

    SessionInfo getSessionInfo() {
        return mSessionInfo;
    }

    Map<String, TreatmentAssignment> getTreatments() {
        return mTreatments;
    }
}
