/*
 * Runs the weblab client by sharing one repository among caller threads and a fixed pool of daemon
 * threads, with every repository access synchronized on the client. A fetch takes the registered
 * and platform weblabs, drops the locked ones, asks the service proxy without holding the lock,
 * then pushes the result and saves it under the lock. Reads go through the IMobileWeblab returned
 * by getWeblab, which asks getAssignment each time and falls back to the registered default
 * treatment. Session, marketplace and customer live in volatile fields, and each request copies
 * them into locals once. The service's answer to a rejected trigger comes back through
 * notifyMismatchAllocation and is stored the same way.
 */
package com.amazon.weblab.mobile;

import android.content.Context;
import android.util.Log;

import com.amazon.weblab.mobile.cache.CachePolicy;
import com.amazon.weblab.mobile.experimental.PlatformWeblabs;
import com.amazon.weblab.mobile.metrics.IMobileWeblabMetric;
import com.amazon.weblab.mobile.metrics.IMobileWeblabMetricClient;
import com.amazon.weblab.mobile.metrics.Metrics;
import com.amazon.weblab.mobile.metrics.MobileWeblabMetricClient;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.repository.IRepository;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.amazon.weblab.mobile.service.BasePathProvider;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.ITriggerRequestListener;
import com.amazon.weblab.mobile.service.ServiceProxyFactory;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The weblab client. Treatments are restored from the repository on disk at creation and fetched
 * from the service (through its rate limiter) by {@link #update()}; a registered weblab without a
 * fetched treatment has its default one. Reading a treatment that is missing or that the cache
 * policy finds expired starts a background update, and the cached treatment is served until the
 * update succeeds.
 */
class WeblabClientBase implements IMobileWeblabClient, ITriggerRequestListener {
    private static final String TAG = "MWAC";
    /**
     * Every registered weblab is named in each assignment request.
     */
    private static final int MAX_REGISTERED_WEBLABS = 200;

    /**
     * Its weblab map holds the registered names with their default treatments; registration,
     * locking, reads and fetches all consult it.
     */
    private final MobileWeblabClientAttributes mAttributes;
    private final IMobileWeblabRuntimeConfiguration mRuntimeConfig;
    private final ExecutorService mExecutor;
    private final IServiceProxy mServiceProxy;
    /**
     * Guards itself: the repository is not thread safe.
     */
    private IRepository mRepository;
    /**
     * Null means there is no session yet; while it is null, fetches fail and triggers are refused.
     */
    private volatile String mSession;
    private volatile String mMarketplace;
    /**
     * Replaced whole and never changed in place, so a request that copied the reference keeps one
     * consistent customer throughout.
     */
    private volatile CustomerInfo mCustomerInfo;
    /**
     * Updates started and not finished; a missing or expired treatment starts one only when none
     * runs.
     */
    private final AtomicInteger mRunningUpdates = new AtomicInteger();

    /**
     * Order matters: the marketplace is validated before any thread pool exists, so a bad
     * marketplace throws early. The repository must exist before restore, and restore runs before
     * clean-up and the first update, so both of those work on the restored treatments.
     */
    WeblabClientBase(final MobileWeblabClientAttributes clientAttr,
                     final IMobileWeblabRuntimeConfiguration runtimeConfig, final String session,
                     final String marketplace, final String directedId, final Context applicationContext) {
        // Checked first because every later step reads the configuration.
        if (runtimeConfig == null) {
            throw new IllegalArgumentException("Runtime configuration is null");
        }
        mAttributes = clientAttr;
        mRuntimeConfig = runtimeConfig;
        setSessionAndMarketplaceId(session, marketplace);
        mCustomerInfo = new CustomerInfo(directedId);

        // The metric region is taken from the marketplace given here; later setMarketplaceId calls
        // don't change it.
        final IMobileWeblabMetricClient metricClient = new MobileWeblabMetricClient(applicationContext,
                clientAttr.getIdentifier(), new BasePathProvider().getRegion(marketplace));
        // The timer measures only the synchronous part of creation, including restoring from disk;
        // the clean-up and update it starts are merely submitted and are not timed.
        final IMobileWeblabMetric initTimer = metricClient.startTimer(Metrics.WMCInitializationTime);

        // Daemon threads never keep the process alive for pending fetches. The pool size caps how
        // many updates, clean-ups and triggers run at once, and extra tasks wait in the pool's
        // queue.
        mExecutor = Executors.newFixedThreadPool(runtimeConfig.getMaxDegreeOfParallelism(), runnable -> {
            final Thread thread = new Thread(runnable, "MobileWeblabClient");
            thread.setDaemon(true);
            return thread;
        });
        mServiceProxy = ServiceProxyFactory.createServiceProxy(this, clientAttr, runtimeConfig, metricClient);
        // The cache policy's expiration listener is refresh, so an expired read starts a
        // background update only when none is running.
        mRepository = RepositoryFactory.createRepository(runtimeConfig.getRepositoryType(),
                runtimeConfig.getDirectory(), clientAttr.getIdentifier(),
                CachePolicy.create(runtimeConfig.getCachePolicy(), runtimeConfig.getTtl(), this::refresh));
        restore();

        // Clean-up and update are submitted and not awaited; the constructor can return while they
        // still run.
        if (runtimeConfig.isCleanUpAtInitEnabled()) {
            cleanUpUnregisteredWeblabs();
        }
        if (runtimeConfig.isUpdateAtInitEnabled()) {
            updateAsync();
        }
        initTimer.stopAndRecordTimerMetric();
    }

    /**
     * Without a backup, nothing is read. The failsafe repository replaces mRepository only when
     * the main restore throws and the failsafe's own restore succeeds; otherwise mRepository stays
     * the main one.
     */
    private void restore() {
        if (!mRepository.hasBackup()) {
            return;
        }
        try {
            mRepository.restore();
        } catch (MobileWeblabException e) {
            Log.e(TAG, "Cannot restore the stored treatments.", e);
            final IRepository failsafe = mRepository.getFailsafeRepository();
            if (failsafe != null) {
                try {
                    failsafe.restore();
                    mRepository = failsafe;
                } catch (MobileWeblabException failsafeException) {
                    Log.e(TAG, "Cannot restore the stored treatments from the failsafe repository.", failsafeException);
                }
            }
        }
    }

    @Override
    public void setSessionAndMarketplaceId(final String session, final String marketplace) throws IllegalArgumentException {
        // Both fields are written only after both checks pass, so a rejected call changes neither;
        // a null session is accepted and means no session.
        if (marketplace == null || marketplace.isEmpty()) {
            throw new IllegalArgumentException("Marketplace can't be null nor empty");
        }
        if (session != null && session.isEmpty()) {
            throw new IllegalArgumentException("Session can't be empty");
        }
        mSession = session;
        mMarketplace = marketplace;
    }

    @Override
    public void setSessionId(final String session) throws IllegalArgumentException {
        // The current marketplace is revalidated along with the new session; passing null clears
        // the session.
        setSessionAndMarketplaceId(session, mMarketplace);
    }

    @Override
    public void setMarketplaceId(final String marketplace) throws IllegalArgumentException {
        // Keeps the current session, which may be null.
        setSessionAndMarketplaceId(mSession, marketplace);
    }

    @Override
    public String getSession() {
        return mSession;
    }

    @Override
    public String getMarketplace() {
        return mMarketplace;
    }

    /**
     * @return the session to ask the service for, or null if there is no session yet
     */
    private SessionInfo getSessionInfo() {
        // Read once, so the null check and the SessionInfo see the same value even if another
        // thread changes the session in between.
        final String session = mSession;
        return session == null ? null : new SessionInfo(session, mMarketplace);
    }

    @Override
    public void setDirectedId(final String directedId) {
        // A new object is built instead of changing the old one, so requests already holding the
        // previous customer keep using it.
        mCustomerInfo = new CustomerInfo(directedId);
    }

    @Override
    public String getDirectedId() {
        return mCustomerInfo.getDirectedId();
    }

    @Override
    public IMobileWeblabClientAttributes getIMobileWeblabClientAttributes() {
        return mAttributes;
    }

    @Override
    public IMobileWeblabRuntimeConfiguration getIMobileWeblabRuntimeConfiguration() {
        return mRuntimeConfig;
    }

    @Override
    public void addWeblab(final String weblabName, final String weblabFairName)
            throws IllegalArgumentException, TooManyRegisteredWeblabsException {
        final Map<String, String> weblabs = mAttributes.getWeblabs();
        // Only a new name counts against the limit, so changing the default of a registered weblab
        // always succeeds; with 200 registered, a 201st name throws while re-adding one of the 200
        // does not.
        if (!weblabs.containsKey(weblabName) && weblabs.size() >= MAX_REGISTERED_WEBLABS) {
            throw new TooManyRegisteredWeblabsException("A client takes at most " + MAX_REGISTERED_WEBLABS + " weblabs");
        }
        mAttributes.addWeblab(weblabName, weblabFairName);
    }

    /**
     * @return the registered weblabs and the platform's own
     */
    private Set<String> getWeblabsToFetch() {
        // Returns a fresh copy, so fetchTreatments can remove locked weblabs without touching the
        // registered map.
        final Set<String> weblabs = new HashSet<>(mAttributes.getWeblabs().keySet());
        for (PlatformWeblabs weblab : PlatformWeblabs.values()) {
            weblabs.add(weblab.getWeblabName());
        }
        return weblabs;
    }

    @Override
    public Future<Boolean> cleanUpUnregisteredWeblabs() throws RejectedExecutionException {
        // The task runs on the executor and its future resolves to true, or fails with the
        // exception save throws. Every stored weblab that is neither registered nor a platform
        // weblab is removed, locked ones included.
        return mExecutor.submit(() -> {
            final Set<String> weblabs = getWeblabsToFetch();
            // The wanted set is built outside the lock; only the repository walk and the save hold
            // it.
            synchronized (this) {
                for (String weblab : mRepository.getWeblabNames()) {
                    if (!weblabs.contains(weblab)) {
                        mRepository.removeWeblab(weblab);
                    }
                }
                save();
            }
            return true;
        });
    }

    @Override
    public boolean update() throws MobileWeblabException {
        // The synchronous update is counted too, so refresh won't start a background one while it
        // runs.
        mRunningUpdates.incrementAndGet();
        try {
            return fetchTreatments();
        } finally {
            mRunningUpdates.decrementAndGet();
        }
    }

    /**
     * Returns true on success and signals every failure by throwing. A RuntimeException from the
     * proxy is wrapped in a MobileWeblabException, so callers catch a single type.
     */
    private boolean fetchTreatments() throws MobileWeblabException {
        final SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo == null) {
            // Without a session there is nothing to ask the service for, so the update fails
            // instead of sending a request.
            throw new MobileWeblabException("There is no session to get treatments for.");
        }
        // Copied once, so the request and the stored assignments name the same customer even if
        // setDirectedId runs meanwhile.
        final CustomerInfo customerInfo = mCustomerInfo;
        final Set<String> weblabs = getWeblabsToFetch();
        synchronized (this) {
            // Locked weblabs keep the treatment set on this device.
            for (String weblab : mRepository.getWeblabNames()) {
                if (mRepository.getTreatmentAssignment(weblab).isLocked()) {
                    weblabs.remove(weblab);
                }
            }
        }

        final Map<String, TreatmentAssignment> assignments;
        try {
            // Called without the lock, so reads and triggers are not blocked for the length of the
            // network call.
            assignments = mServiceProxy.getTreatmentAssignments(sessionInfo, customerInfo, weblabs)
                    .getTreatmentAssignments();
        } catch (RuntimeException e) {
            // e.g. a marketplace that no service region serves
            throw new MobileWeblabException("Cannot get the treatments.", e);
        }
        synchronized (this) {
            // A copy is pushed because pushAll may remove entries from the map it is given. The
            // stored session is the one captured at the start, so the backup names the session the
            // treatments were fetched for.
            mRepository.pushAll(new HashMap<>(assignments), customerInfo);
            mRepository.setSessionInfo(sessionInfo);
            save();
        }
        return true;
    }

    /**
     * Writes the treatments to disk, if there are any and the session they were fetched for is
     * known.
     */
    private void save() throws MobileWeblabException {
        // This matches save's requirement that session info be set. An empty repository is not
        // written, so the previous file on disk stays; the application version is refreshed from
        // the attributes just before each write.
        if (mRepository.getSessionInfo() != null && !mRepository.getWeblabNames().isEmpty()) {
            mRepository.setApplicationVersion(mAttributes.getApplicationVersion());
            mRepository.save();
        }
    }

    @Override
    public Future<Boolean> updateAsync() throws RejectedExecutionException {
        // Incremented before submitting, so a refresh right after this call already counts the
        // update as running, even while it waits in the queue.
        mRunningUpdates.incrementAndGet();
        return mExecutor.submit(() -> {
            try {
                return fetchTreatments();
            } finally {
                mRunningUpdates.decrementAndGet();
            }
        });
    }

    /**
     * Starts an update unless one is running.
     */
    private void refresh() {
        // For example, while one update is queued or running the count is 1, so missing or expired
        // reads add no more fetches; once it finishes, the next such read starts one.
        if (mRunningUpdates.get() == 0) {
            updateAsync();
        }
    }

    /**
     * @return the weblab's cached treatment, or null if it has none; reading it applies the cache
     * policy, and a missing one starts an update
     */
    private synchronized TreatmentAssignment getAssignment(final String weblabName) {
        // Takes the same lock as fetching, locking and clean-up because the repository is not
        // thread safe. A weblab without a validated treatment yields null, which callers replace
        // with the registered default.
        if (!mRepository.containsValidatedWeblab(weblabName)) {
            refresh();
            return null;
        }
        mRepository.updateKeepInCacheDateInMillis(weblabName);
        return mRepository.getTreatmentAssignment(weblabName);
    }

    @Override
    public IMobileWeblab getWeblab(final String weblabName) throws IllegalArgumentException, IllegalStateException {
        // Only registration is checked here; the returned object reads the repository on every
        // call, so it reflects later updates, locks and unlocks.
        if (!mAttributes.getWeblabs().containsKey(weblabName)) {
            throw new IllegalStateException("Weblab " + weblabName + " is not registered");
        }
        return new IMobileWeblab() {
            @Override
            public String getName() {
                return weblabName;
            }

            @Override
            public Future<MobileWeblabTriggerResult> recordTrigger() throws RejectedExecutionException {
                // Read afresh on each call, so a treatment fetched since the previous call is the
                // one triggered.
                final TreatmentAssignment assignment = getAssignment(weblabName);
                final SessionInfo sessionInfo = getSessionInfo();
                final CustomerInfo customerInfo = mCustomerInfo;
                // Order matters: a null or locked assignment returns OVERRIDDEN before the session
                // is checked, so overridden weblabs succeed even without a session. An assignment
                // that may not trigger, or a missing session, fails at once without using the
                // executor.
                if (assignment == null || assignment.isLocked()) {
                    // The treatment was not assigned by the service.
                    return CompletableFuture.completedFuture(MobileWeblabTriggerResult.OVERRIDDEN);
                }
                if (!assignment.canTrigger() || sessionInfo == null) {
                    return new MobileWeblabFailedImmediateFuture<>(
                            new MobileWeblabException("Weblab " + weblabName + " can't be triggered"));
                }
                // The assignment, session and customer captured above are sent, so later changes
                // to them don't alter this trigger.
                return mExecutor.submit(() -> mServiceProxy.recordTrigger(assignment, sessionInfo, customerInfo));
            }

            @Override
            public String getTreatmentAssignment() {
                final TreatmentAssignment assignment = getAssignment(weblabName);
                // For example, a weblab registered with default C and never fetched returns C,
                // while getAssignment starts a background update.
                return assignment == null ? mAttributes.getWeblabs().get(weblabName) : assignment.getTreatment();
            }

            @Override
            public IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException {
                // Arguments are evaluated left to right, so the treatment is read before the
                // trigger is recorded. Each goes through getAssignment on its own, so an update
                // landing in between can make them see different assignments.
                return new MobileWeblabTreatmentAndTriggerResult(getTreatmentAssignment(), recordTrigger());
            }
        };
    }

    @Override
    public synchronized void lockWeblab(final String weblabName, final String fairName)
            throws IllegalStateException, IllegalArgumentException {
        if (!mAttributes.getWeblabs().containsKey(weblabName)) {
            throw new IllegalStateException("Weblab " + weblabName + " is not registered");
        }
        final long now = System.currentTimeMillis();
        // setLocked below makes fetches skip this weblab and recordTrigger report OVERRIDDEN for
        // it.
        final TreatmentAssignment lock = new TreatmentAssignment(weblabName, fairName,
                TreatmentAssignment.LOCKED_ALLOCATION_VERSION, now, Long.MAX_VALUE, false, now);
        lock.setLocked(true);
        // The lock is not saved here; it reaches disk with the next save, from an update, a
        // clean-up or a mismatch.
        mRepository.removeWeblab(weblabName);
        mRepository.pushAll(new HashMap<>(Collections.singletonMap(weblabName, lock)), null);
    }

    @Override
    public synchronized void unlockWeblab(final String weblabName) {
        // Only a locked treatment is removed, so unlocking a weblab holding a fetched treatment
        // does nothing.
        if (isWeblabLocked(weblabName)) {
            // Back to the default treatment until the next update.
            mRepository.removeWeblab(weblabName);
        }
    }

    @Override
    public synchronized boolean isWeblabLocked(final String weblabName) {
        // Containment is checked first because getTreatmentAssignment throws IllegalStateException
        // for an absent weblab.
        return mRepository.containsValidatedWeblab(weblabName)
                && mRepository.getTreatmentAssignment(weblabName).isLocked();
    }

    @Override
    public void notifyMismatchAllocation(final SessionInfo sessionInfo, final CustomerInfo customerInfo,
                                         final Map<String, TreatmentAssignment> assignments) {
        // The service's assignments replace the stored ones under the lock. A failed save is only
        // logged because this listener method declares no exception. No session is stored here, so
        // the save writes only if a fetch or restore set one earlier.
        synchronized (this) {
            mRepository.pushAll(new HashMap<>(assignments), customerInfo);
            try {
                save();
            } catch (MobileWeblabException e) {
                Log.e(TAG, "Cannot store the service's treatments.", e);
            }
        }
    }
}
