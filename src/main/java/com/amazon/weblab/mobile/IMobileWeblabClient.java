package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * A weblab client: gets the treatments of its registered weblabs from the weblab service for a
 * session, marketplace and customer, keeps them on disk, and hands them out. Until the service has
 * answered, each weblab has its default treatment.
 */
public interface IMobileWeblabClient {

    void setSessionAndMarketplaceId(String session, String marketplace) throws IllegalArgumentException;

    /**
     * @param session the session id; null until the customer has one
     */
    void setSessionId(String session) throws IllegalArgumentException;

    void setMarketplaceId(String marketplace) throws IllegalArgumentException;

    String getSession();

    String getMarketplace();

    /**
     * @param directedId the signed-in customer's id, or null when signed out
     */
    void setDirectedId(String directedId);

    String getDirectedId();

    IMobileWeblabClientAttributes getIMobileWeblabClientAttributes();

    IMobileWeblabRuntimeConfiguration getIMobileWeblabRuntimeConfiguration();

    /**
     * Registers a weblab with its default treatment; its treatment is fetched with the next update.
     */
    void addWeblab(String weblabName, String weblabFairName) throws IllegalArgumentException, TooManyRegisteredWeblabsException;

    /**
     * Removes the stored treatments of weblabs that are no longer registered.
     */
    Future<Boolean> cleanUpUnregisteredWeblabs() throws RejectedExecutionException;

    /**
     * Fetches the treatments of all registered weblabs from the service.
     *
     * @return true once they are stored
     * @throws MobileWeblabException if the service could not be asked or did not answer
     */
    boolean update() throws MobileWeblabException;

    Future<Boolean> updateAsync() throws RejectedExecutionException;

    /**
     * @throws IllegalStateException if the weblab is not registered
     */
    IMobileWeblab getWeblab(String weblabName) throws IllegalArgumentException, IllegalStateException;

    /**
     * Sets the weblab's treatment on this device until it is unlocked; the service is not asked
     * for it meanwhile.
     */
    void lockWeblab(String weblabName, String fairName) throws IllegalStateException, IllegalArgumentException;

    void unlockWeblab(String weblabName);

    boolean isWeblabLocked(String weblabName);
}
