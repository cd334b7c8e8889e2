package com.amazon.weblab.mobile.repository;

import android.util.Log;

import com.amazon.weblab.mobile.cache.ICachePolicy;
import com.amazon.weblab.mobile.experimental.PlatformWeblabs;
import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Base repository.
 */
class Repository implements IRepository {
    /**
     * Holds weblab treatments in memory, keyed by weblab name, and saves or restores them through
     * the given storage.
     */
    private static final String TAG = "Repository";

    private IRepository mFailsafeRepository;
    private SessionInfo mSessionInfo;
    private HashMap<String, TreatmentAssignment> mTreatments;
    private ICachePolicy mPolicy;
    private IStorage mStorage;
    private String mApplicationVersion;

    // window within which a changed allocation is not replaced by a new one
    private final long TEN_MIN_IN_MILLIS = 1000L * 60L * 10L;
    /**
     * Assignments whose keep-in-cache date lies further than this from now, in either direction,
     * are dropped on save.
     */
    private final int TREATMENTS_CACHE_DURATION_IN_DAYS = 30;

    private String mWeblabClientIdentifier;
    private CustomerInfo mLastSeenCustomerInfo;
    // lock held while the repository is being cleared
    Object mRestoreObject = new Object();

    /**
     *
     * @param policy policy to use when retrieving the treatments
     * @param storage the storage where to store the treatments
     * @param clientIdentifier the client identifier for which the repository is created.
     */
    Repository(final ICachePolicy policy, final IStorage storage, final String clientIdentifier) {
        if (policy == null) {
            throw new IllegalArgumentException("policy can't be null");
        }

        if (storage == null) {
            throw new IllegalArgumentException("storage can't be null");
        }

        mPolicy = policy;
        mStorage = storage;
        mTreatments = new HashMap<String, TreatmentAssignment>();
        mWeblabClientIdentifier = clientIdentifier;
        // Starts with a null directed id, so the first pushAll with any customer info that differs
        // resets the allocation-changed flags.
        mLastSeenCustomerInfo = new CustomerInfo(null);
    }

    /**
     * Resets the global platform weblab state as well, so it never outlives the cached treatments.
     */
    public void clear() {
        synchronized (mRestoreObject) {
            mApplicationVersion = null;
            mSessionInfo = null;
            mTreatments.clear();
            PlatformWeblabsGlobalState.clear();
        }
    }

    public void pushAll(final Map<String, TreatmentAssignment> map, final CustomerInfo customerInfo) {
        if (map == null) {
            throw new IllegalArgumentException("map can't be null");
        }

        // Platform weblabs are published before inconsistent entries are removed, so they take
        // every incoming assignment, even ones left out of the cache below.
        updatePlatformSpecificWeblabs(map);
        // A new customer makes earlier allocation changes irrelevant, so the flags are cleared
        // before comparing the new map against the cache.
        if (customerInfo != null && !mLastSeenCustomerInfo.equals(customerInfo)) {
            mLastSeenCustomerInfo.setDirectedId(customerInfo.getDirectedId());
            resetAllocationChangedFlags();
        }
        // Mutates the caller's map: entries removed here are not cached and the caller will not
        // see them afterwards.
        removeInconsistentAllocations(map);
        for (Map.Entry<String, TreatmentAssignment> entry : map.entrySet()) {
            String weblab = entry.getKey();
            TreatmentAssignment assignment = entry.getValue();
            // Keeps the existing keep-in-cache date so a refreshed assignment does not restart its
            // 30-day age.
            if(mTreatments.containsKey(weblab)) {
                assignment.setKeepInCacheDateInMillis(mTreatments.get(weblab).getKeepInCacheDateInMillis());
            }
            mTreatments.put(weblab, assignment);
        }
    }

    public void removeWeblab(String weblabName) {
        mTreatments.remove(weblabName);
    }

    /**
     * Extract all the weblabNames corresponding to PlatformWeblabs from the given map and cache it.
     *
     * @param map Map of weblab name to TreatmentAssignment.
     */
    protected void updatePlatformSpecificWeblabs(final Map<String, TreatmentAssignment> map) {
        for (PlatformWeblabs weblab : PlatformWeblabs.values()) {
            TreatmentAssignment assignment = map.get(weblab.getWeblabName());
            if (assignment != null) {
                PlatformWeblabsGlobalState.setWeblabTreatment(weblab, assignment);
            }
        }
    }

    /**
     * Loop over all cached weblabs and reset the allocation changed flag.
     */
    protected void resetAllocationChangedFlags() {
        for (TreatmentAssignment treatment : mTreatments.values()) {
            treatment.setAllocationChanged(false);
        }
    }

    /**
     * Remove all the inconsistent allocations from the given map.
     * <p>
     * Check if the TreatmentAssignment allocation has changed. If yes, then set the
     * assignment's allocation changed flag and also check if the assignment's allocation has
     * changed since the last allocation was delivered to the application. If yes, then check if
     * the new allocation's date modified was not more than 10min apart from the old allocation's
     * date modified value.
     *
     * @param map Map of NewTreatment TreatmentAssignments which will be added to the cache.
     */
    private void removeInconsistentAllocations(final Map<String, TreatmentAssignment> map) {
        Iterator<Map.Entry<String, TreatmentAssignment>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, TreatmentAssignment> entry = iter.next();
            TreatmentAssignment newTreatment = entry.getValue();
            TreatmentAssignment oldTreatment = mTreatments.get(entry.getKey());
            newTreatment.setAllocationChanged(isAllocationChange(oldTreatment, newTreatment));
            if (oldTreatment != null) {
                // Only an entry that already changed once is guarded, so a second change within
                // the window is discarded and the first new value stays.
                if(oldTreatment.isAllocationChanged()) {

                    // For example, dates modified of 1,000,000 and 1,300,000 ms are 5 minutes
                    // apart, under 600,000 ms, so the new entry is dropped.
                    if(Math.abs(oldTreatment.getDateModified() - newTreatment.getDateModified()) < TEN_MIN_IN_MILLIS) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Checks if the cached and new assignments have the same version and treatments.
     * @param oldTreatment old
     * @param newTreatment new
     * @return true if they do not match, false otherwise
     */
    private boolean isAllocationChange(final TreatmentAssignment oldTreatment, final TreatmentAssignment newTreatment) {

        // A missing old entry counts as unchanged, so a first-seen weblab never gets the changed
        // flag.
        boolean isChanged = false;
        if(oldTreatment != null && newTreatment != null){
            isChanged = !oldTreatment.getTreatment().equals(newTreatment.getTreatment()) || !oldTreatment.getVersion().equals(newTreatment.getVersion());
        }
        return isChanged;
    }

    /**
     * Throws NullPointerException when the weblab is not cached.
     */
    public void updateKeepInCacheDateInMillis(String weblabName) {
        TreatmentAssignment assignment = mTreatments.get(weblabName);
        assignment.setKeepInCacheDateInMillis(System.currentTimeMillis());
    }

    /**
     * Get the weblab names contained in the repository.
     *
     * @return same as {@link com.amazon.weblab.mobile.repository.IRepository#getWeblabNames()}
     */
    @Override
    public Set<String> getWeblabNames() {
        // Returns a copy so callers cannot change the cache's key set.
        return new HashSet<String>(mTreatments.keySet());
    }

    @Override
    public IRepository getFailsafeRepository() {
        return mFailsafeRepository;
    }

    public void setFailsafeRepository(final IRepository repository) {
        this.mFailsafeRepository = repository;
    }

    public void save() throws MobileWeblabException {
        // Save requires the application version, the session info and at least one treatment;
        // otherwise it throws before touching storage.
        if (mApplicationVersion == null || mApplicationVersion.isEmpty()) {
            throw new IllegalStateException("cannot save, the application version has not been set");
        } else if (mSessionInfo == null) {
            throw new IllegalStateException("cannot save, the session info has not been set");
        } else if (mTreatments.isEmpty()) {
            throw new IllegalStateException("cannot save, empty collection of weblabs");
        } else {
            // Only the map is copied; the assignments are shared, so stamping the keep-in-cache
            // date below also changes the cached objects.
            HashMap<String, TreatmentAssignment> mapCopy = new HashMap<>(mTreatments);
            StorageEntity data = new StorageEntity(mApplicationVersion, new SessionInfo(mSessionInfo), mapCopy);
            try {
                for (TreatmentAssignment assignment : data.getTreatments().values()){
                    // Zero means the date was never set; stamping it now starts the 30-day window
                    // at first save.
                    if (assignment.getKeepInCacheDateInMillis() == 0) {
                        assignment.setKeepInCacheDateInMillis(System.currentTimeMillis());
                    }
                }
                filterAssignments(data.getTreatments());
                mStorage.writeBackup(data);
            } catch (IOException e) {
                throw new MobileWeblabException("An error ocurred while trying to write to storage", e);
            } catch (RuntimeException e) {
                throw new MobileWeblabException("An error ocurred while parsing the data before writing to storage", e);
            }

        }
    }

    private Map<String, TreatmentAssignment> filterAssignments(Map<String, TreatmentAssignment> assignmentMap) {
        Iterator<Map.Entry<String, TreatmentAssignment>> iter = assignmentMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, TreatmentAssignment> entry = iter.next();
            TreatmentAssignment assignment = entry.getValue();
            // Default-version assignments are never persisted.
            boolean watermark = assignment.getVersion().equals("com.amazon.weblab.mobile.version.Default");
            // For example, a date stamped 31 days ago is 2,678,400,000 ms old, over the
            // 2,592,000,000 ms limit, so the entry is removed.
            boolean olderThan30Days = Math.abs(assignment.getKeepInCacheDateInMillis() - System.currentTimeMillis()) >
                    TimeUnit.MILLISECONDS.convert(TREATMENTS_CACHE_DURATION_IN_DAYS, TimeUnit.DAYS);
            if (watermark || olderThan30Days) {
                iter.remove();
            }
        }
        return assignmentMap;
    }

    /**
     * This method will first load the data from the backup storage prior to updating the repository
     * since only one backup (version) is stored this approach lets the repository to maintain
     * consistency (could be : all information is merged or no information is merged)
     *
     * @throws MobileWeblabException storage backup retrieval fails
     */
    public void restore() throws MobileWeblabException {

        try {
            StorageEntity storageEntity = mStorage.readBackup();
            Map<String, TreatmentAssignment> treatmentAssignments = storageEntity.getTreatments();
            // Throws NullPointerException, wrapped below, if the backup has no treatments map.
            Log.i(TAG, "Loaded " + treatmentAssignments.size() + " assignments from the disk.");
            updatePlatformSpecificWeblabs(treatmentAssignments);
            mApplicationVersion = storageEntity.getApplicationVersion();
            mSessionInfo = storageEntity.getSessionInfo();
            // Merges into the cache instead of replacing it, so entries already in memory that are
            // absent from the backup remain.
            mTreatments.putAll(storageEntity.getTreatments());
        } catch (IOException e) {
            throw new MobileWeblabException("An error occurred while trying to read from", e);
        } catch (RuntimeException e) {
            throw new MobileWeblabException("An error occurred while parsing the data from the storage", e);
        }
    }

    /**
     * @param weblabName the name of the weblab assignment to be returned
     * @return same as in {@link com.amazon.weblab.mobile.repository.IRepository#getTreatmentAssignment(String)}
     */
    public final TreatmentAssignment getTreatmentAssignment(final String weblabName) {
        TreatmentAssignment ta = mTreatments.get(weblabName);
        if (ta == null) {
            throw new IllegalStateException("Weblab " + weblabName + " does not exist");
        }
        // The policy is applied on every read, and the same cached instance is returned.
        mPolicy.applyPolicy(ta);
        return ta;
    }

    public SessionInfo getSessionInfo() {
        return mSessionInfo;
    }

    public void setSessionInfo(final SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            throw new IllegalArgumentException("info can't be null");
        }
        mSessionInfo = sessionInfo;
    }

    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    public boolean containsValidatedWeblab(String weblabName) {
        return mTreatments.containsKey(weblabName);
    }

    public void setApplicationVersion(String applicationVersion) {
        if (applicationVersion == null || applicationVersion.isEmpty()) {
            throw new IllegalArgumentException("applicationVersion can't be null nor empty");
        }
        mApplicationVersion = applicationVersion;
    }

    public boolean hasBackup() {
        return mStorage.hasBackup();
    }
}
