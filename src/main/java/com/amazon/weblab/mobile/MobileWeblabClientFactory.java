package com.amazon.weblab.mobile;

import android.content.Context;

import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

/**
 * Creates weblab clients.
 */
public final class MobileWeblabClientFactory {

    private MobileWeblabClientFactory() {
    }

    /**
     * Creates a client that restores the treatments stored in the configuration's directory and,
     * if the configuration says so, starts fetching them from the service. Weblabs whose names are
     * not valid keep their default treatment.
     *
     * @param sessionId the session id, or null if there is none yet
     * @param directedId the signed-in customer's id, or null
     */
    public static IMobileWeblabClient createMobileWeblabClient(final MobileWeblabClientAttributes clientAttributes,
                                                               final MobileWeblabRuntimeConfiguration runtimeConfig,
                                                               final String sessionId,
                                                               final String marketplaceId,
                                                               final String directedId,
                                                               final Context context) {
        // The client works on a copy, so later changes to the caller's configuration don't reach it.
        return new WeblabClientWithNameValidation(clientAttributes, new MobileWeblabRuntimeConfiguration(runtimeConfig),
                sessionId, marketplaceId, directedId, context);
    }
}
