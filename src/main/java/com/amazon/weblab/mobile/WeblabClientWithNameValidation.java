/*
 * Wraps a WeblabClientBase so that only weblabs whose names are at most 100 characters and match
 * WEBLAB_NAME_PATTERN ever reach it. The constructor splits the weblabs of the given attributes.
 * Valid ones go into a copy of the attributes that builds the delegate. Invalid ones are recorded
 * in mInvalidWeblabsAndTheirLock as unlocked. getWeblab, lockWeblab, unlockWeblab and
 * isWeblabLocked check that map first and serve invalid names locally, while every other call goes
 * straight to the delegate. In a debuggable app an invalid name throws IllegalArgumentException
 * instead of being recorded, so construction or addWeblab fails.
 */
package com.amazon.weblab.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper of a {@link WeblabClientBase} that does not take into account any weblabs which name
 * doesn't follow {@link WeblabClientWithNameValidation#WEBLAB_NAME_PATTERN}
 */
final class WeblabClientWithNameValidation implements IMobileWeblabClient {
    /**
     * weblab name validation pattern : weblabs are always under the format UPPERCASE_NAME_123456.
     * A weblab that doesn't follow this format is never passed to the delegate; in debuggable
     * builds an IllegalArgumentException is thrown instead.
     */
    private static final Pattern WEBLAB_NAME_PATTERN = Pattern.compile("^([A-Z0-9]+_)+[0-9]+$");

    /**
     * the delegate that takes care of all weblabs that have valid names
     */
    protected final IMobileWeblabClient mClient;

    /**
     * The attributes exactly as passed in, invalid weblabs included; addWeblab keeps adding to
     * them so that getInvalidWeblabTreatment can read the default treatment of an invalid name
     * here.
     */
    private final MobileWeblabClientAttributes mInitialAttributes;

    /**
     * Key presence is what routes a name away from the delegate; the value is the treatment an
     * invalid weblab is locked to, or NO_WEBLAB_LOCK when it is unlocked.
     */
    private ConcurrentHashMap<String, String> mInvalidWeblabsAndTheirLock = new ConcurrentHashMap<>();
    /**
     * Sentinel for "not locked"; lockWeblab never stores an empty fair name, so a real lock cannot
     * be mistaken for it.
     */
    private static final String NO_WEBLAB_LOCK = "";

    private final boolean mIsDebuggable;

    WeblabClientWithNameValidation(final MobileWeblabClientAttributes clientAttr,
                                   final IMobileWeblabRuntimeConfiguration runtimeConfig, final String session,
                                   final String marketplace, final String directedTreatment, final Context applicationContext) {
        if (clientAttr == null) {
            throw new IllegalArgumentException("Client attributes is null");
        }

        if(applicationContext == null) {
            throw new IllegalArgumentException("Context is null");
        }

        mInitialAttributes = clientAttr;
        // Read once here; it decides for the whole life of the client whether an invalid name
        // throws or is silently filtered.
        mIsDebuggable = (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Must run after mInitialAttributes is assigned, because the filter reads it, and before
        // the delegate is built; as a side effect it fills the invalid-name map.
        MobileWeblabClientAttributes attributesWithValidWeblabsOnly
                = createFilteredAttributes(filterInvalidFormatWeblabsAndAddInInvalidList(), clientAttr);

        mClient = new WeblabClientBase(attributesWithValidWeblabsOnly, runtimeConfig,
                session, marketplace, directedTreatment, applicationContext);
    }

    @Override
    public void setSessionAndMarketplaceId(String session, String marketplace) throws IllegalArgumentException {
        mClient.setSessionAndMarketplaceId(session, marketplace);
    }


    @Override
    public void setSessionId(String session) throws IllegalArgumentException {
        mClient.setSessionId(session);
    }

    @Override
    public void setMarketplaceId(String marketplace) throws IllegalArgumentException {
        mClient.setMarketplaceId(marketplace);
    }

    @Override
    public String getSession() {
        return mClient.getSession();
    }

    @Override
    public String getMarketplace() {
        return mClient.getMarketplace();
    }

    @Override
    public void setDirectedId(String directedId) {
        mClient.setDirectedId(directedId);
    }

    @Override
    public String getDirectedId() {
        return mClient.getDirectedId();
    }

    @Override
    public IMobileWeblabClientAttributes getIMobileWeblabClientAttributes() {
        // returning mInitialAttributes instead of mClient.getIMobileWeblabClientAttributes()
        // which is the client's attributes after processing
        return mInitialAttributes;
    }

    @Override
    public IMobileWeblabRuntimeConfiguration getIMobileWeblabRuntimeConfiguration() {
        return mClient.getIMobileWeblabRuntimeConfiguration();
    }

    @Override
    public void addWeblab(String weblabName, String weblabFairName) throws IllegalArgumentException, TooManyRegisteredWeblabsException {
        // The name is stored in the initial attributes before validation, so an invalid weblab
        // still has its default treatment available; in a debuggable build it is stored and then
        // the check throws.
        mInitialAttributes.addWeblab(weblabName, weblabFairName);
        if(isWeblabNameValidAndSetupInvalidWeblabIfNecessary(weblabName)) {
            mClient.addWeblab(weblabName, weblabFairName);
        }
    }

    @Override
    public Future<Boolean> cleanUpUnregisteredWeblabs() throws RejectedExecutionException {
        return mClient.cleanUpUnregisteredWeblabs();
    }

    @Override
    public boolean update() throws MobileWeblabException {
        return mClient.update();
    }

    @Override
    public Future<Boolean> updateAsync() throws RejectedExecutionException {
        return mClient.updateAsync();
    }

    @Override
    public IMobileWeblab getWeblab(final String weblabName) throws IllegalArgumentException, IllegalStateException {
        // An invalid name gets a local IMobileWeblab whose triggers fail immediately with
        // MobileWeblabException and whose treatment comes from the local lock or the initial
        // default.
        if(mInvalidWeblabsAndTheirLock.containsKey(weblabName)) {
            return new IMobileWeblab() {
                // One failed future per instance, returned by both recordTrigger and
                // getTreatmentAndRecordTrigger.
                private Future<MobileWeblabTriggerResult> resultFuture = new MobileWeblabFailedImmediateFuture<>(new MobileWeblabException("Weblab " + weblabName + " does not have a valid name"));

                @Override
                public String getName() {
                    return weblabName;
                }

                @Override
                public Future<MobileWeblabTriggerResult> recordTrigger() throws RejectedExecutionException {
                    return resultFuture;
                }

                @Override
                public String getTreatmentAssignment() {
                    return getInvalidWeblabTreatment(weblabName);
                }

                @Override
                public IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException {
                    return new MobileWeblabTreatmentAndTriggerResult(getInvalidWeblabTreatment(weblabName), resultFuture);
                }
            };
        } else {
            return mClient.getWeblab(weblabName);
        }
    }

    @Override
    public void lockWeblab(String weblabName, String fairName) throws IllegalStateException, IllegalArgumentException {
        if(mInvalidWeblabsAndTheirLock.containsKey(weblabName)) {
            // A null or empty fair name leaves any existing lock unchanged, so a lock can never be
            // set to the unlocked sentinel.
            if(fairName != null && !fairName.isEmpty()) {
                mInvalidWeblabsAndTheirLock.put(weblabName, fairName);
            }
        } else {
            mClient.lockWeblab(weblabName, fairName);
        }
    }

    @Override
    public void unlockWeblab(String weblabName) {
        if(mInvalidWeblabsAndTheirLock.containsKey(weblabName)) {
            // Unlocking resets the value instead of removing the key, so the name keeps being
            // handled locally rather than falling through to the delegate.
            mInvalidWeblabsAndTheirLock.put(weblabName, NO_WEBLAB_LOCK);
        } else {
            mClient.unlockWeblab(weblabName);
        }
    }

    @Override
    public boolean isWeblabLocked(String weblabName) {
        if(mInvalidWeblabsAndTheirLock.containsKey(weblabName)) {
            // The get cannot return null here because the key was just found and entries are never
            // removed.
            return !mInvalidWeblabsAndTheirLock.get(weblabName).equals(NO_WEBLAB_LOCK);
        } else {
            return mClient.isWeblabLocked(weblabName);
        }
    }

    /**
     * Returns a new WeblabClientAttributes that contain the same attribute as the original object
     * except the list of weblabs which are replaced by the given {@code weblabs}
     */
    private MobileWeblabClientAttributes createFilteredAttributes(final Map<String, String> weblabs, final MobileWeblabClientAttributes originalAttributes) {
        // Every field except the weblab map is copied from the original, so the delegate sees the
        // same identity, app, OS and domain data.
        return new MobileWeblabClientAttributes(originalAttributes.getIdentifier(),
                originalAttributes.getApplicationName(),
                originalAttributes.getApplicationVersion(),
                originalAttributes.getOSName(),
                originalAttributes.getOSVersion(),
                originalAttributes.getClientAttributes(),
                originalAttributes.getDomain(),
                weblabs);
    }


    /**
     * Keeps valid entries with their default treatments; for example "MWC_UI_AUTOMATION_522952" is
     * kept, while "checkout_1" is recorded as invalid and left out.
     */
    private Map<String, String> filterInvalidFormatWeblabsAndAddInInvalidList() {
        // any entries with an unmatched pattern is not added in the new Weblabs Map which is put in the original WeblabAttributes
        Map<String, String> validWeblabs = new HashMap<>();
        for(Map.Entry<String, String> entry : mInitialAttributes.getWeblabs().entrySet()) {
            if(isWeblabNameValidAndSetupInvalidWeblabIfNecessary(entry.getKey())) {
                validWeblabs.put(entry.getKey(), entry.getValue());
            }
        }
        return validWeblabs;
    }

    /**
     * putIfAbsent means re-registering an invalid name keeps whatever lock it already has.
     */
    private boolean isWeblabNameValidAndSetupInvalidWeblabIfNecessary(String weblabName) {
        final boolean isValid = isWeblabNameValid(weblabName);

        if(!isValid) {
            mInvalidWeblabsAndTheirLock.putIfAbsent(weblabName, NO_WEBLAB_LOCK);
        }

        return isValid;
    }

    private String getInvalidWeblabTreatment(final String weblabName) {
        final String lockTreatment = mInvalidWeblabsAndTheirLock.get(weblabName);
        // A locked value wins; when unlocked, the treatment falls back to the default given in the
        // initial attributes.
        if(lockTreatment.equals(NO_WEBLAB_LOCK)) {
            return mInitialAttributes.getWeblabs().get(weblabName);
        } else {
            return lockTreatment;
        }
    }

    private boolean isWeblabNameValid(final String weblabName) {
        // Names longer than 100 characters are rejected without running the regex.
        final boolean validLength = (weblabName.length() <= 100);
        boolean matches = false;

        if (validLength) {
            // The pattern needs one or more groups of uppercase letters or digits, each ending in
            // an underscore, followed by digits only. "MWC_UI_AUTOMATION_522952" matches as
            // "MWC_", "UI_", "AUTOMATION_" and then "522952". "ABC123" fails for lack of an
            // underscore, and "ABC_" fails for lack of trailing digits.
            final Matcher matcher = WEBLAB_NAME_PATTERN.matcher(weblabName);
            matches = matcher.matches();
        }

        // Too-long names also throw here, since matches stays false when the length check fails.
        if(!matches && isDebuggable()) {
            throw new IllegalArgumentException(weblabName + " is not valid");
        }

        return matches;
    }

    private boolean isDebuggable() {
        return mIsDebuggable;
    }

}
