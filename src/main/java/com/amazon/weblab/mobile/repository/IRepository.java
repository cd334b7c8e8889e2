/*
 * Contract between the weblab client and its treatment store. Treatments are pushed, read, removed
 * and marked in use in memory, and they reach storage only through save, which needs the session
 * info and application version set first. Callers must serialize all access themselves.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;
import java.util.Set;

/**
 * The treatments of a weblab client by weblab name, kept in memory and backed up to storage. Not
 * thread safe.
 */
public interface IRepository {

    /**
     * Adds or replaces treatments; a treatment that changed again within ten minutes of its last
     * change is left out, and removed from the given map.
     */
    void pushAll(Map<String, TreatmentAssignment> map, CustomerInfo customerInfo);

    void removeWeblab(String weblabName);

    /**
     * Marks the weblab's treatment as in use, so the backup keeps it for another 30 days.
     */
    void updateKeepInCacheDateInMillis(String weblabName);

    Set<String> getWeblabNames();

    /**
     * @return the repository to restore from when this one's backup can't be read, or null
     */
    IRepository getFailsafeRepository();

    /**
     * Writes the treatments to storage; the application version and session info must be set.
     */
    void save() throws MobileWeblabException;

    /**
     * The client calls it only when hasBackup is true, and turns to getFailsafeRepository if it
     * throws.
     */
    void restore() throws MobileWeblabException;

    /**
     * @throws IllegalStateException if the weblab has no treatment here
     */
    TreatmentAssignment getTreatmentAssignment(String weblabName);

    SessionInfo getSessionInfo();

    void setSessionInfo(SessionInfo sessionInfo);

    /**
     * The client checks this before every getTreatmentAssignment, which throws for an absent
     * weblab.
     */
    boolean containsValidatedWeblab(String weblabName);

    void setApplicationVersion(String applicationVersion);

    boolean hasBackup();
}
