/*
 * Holds what the client reports about the application, along with the registered weblabs and their
 * default treatments. The fixed attributes are set once by a constructor. Weblabs pass through
 * addWeblab both at construction and afterwards, so every entry gets the same non-empty check. The
 * getters return read-only views rather than the maps themselves.
 */
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.service.MobileWeblabDomain;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attributes of a weblab client; weblabs can be added after construction.
 */
public class MobileWeblabClientAttributes implements IMobileWeblabClientAttributes {
    private final String mIdentifier;
    private final String mApplicationName;
    private final String mApplicationVersion;
    private final MobileWeblabOS mOS;
    private final String mOSVersion;
    private final Map<String, String> mClientAttributes;
    private final MobileWeblabDomain mDomain;
    /**
     * Read by the client's update thread while the application adds weblabs.
     */
    private final Map<String, String> mWeblabs = new ConcurrentHashMap<>();

    public MobileWeblabClientAttributes(final String identifier, final String applicationName,
                                        final String applicationVersion, final MobileWeblabOS os,
                                        final String osVersion, final MobileWeblabDomain domain) {
        // The short constructor registers no weblabs and no extra attributes.
        this(identifier, applicationName, applicationVersion, os, osVersion,
                Collections.<String, String>emptyMap(), domain, Collections.<String, String>emptyMap());
    }

    public MobileWeblabClientAttributes(final String identifier, final String applicationName,
                                        final String applicationVersion, final MobileWeblabOS os,
                                        final String osVersion, final Map<String, String> clientAttributes,
                                        final MobileWeblabDomain domain, final Map<String, String> weblabs) {
        mIdentifier = identifier;
        mApplicationName = applicationName;
        mApplicationVersion = applicationVersion;
        mOS = os;
        mOSVersion = osVersion;
        // Copied, so later changes to the caller's map don't alter what is sent.
        mClientAttributes = new HashMap<>(clientAttributes);
        mDomain = domain;
        // Because each entry goes through addWeblab, a null or empty name or treatment in the
        // given map makes the constructor throw.
        for (Map.Entry<String, String> weblab : weblabs.entrySet()) {
            addWeblab(weblab.getKey(), weblab.getValue());
        }
    }

    /**
     * Registers a weblab, or replaces its default treatment.
     */
    public void addWeblab(final String weblabName, final String defaultTreatment) throws IllegalArgumentException {
        // This check rejects null and also empty strings, and gives a clearer message than the
        // map's own null check would.
        if (weblabName == null || weblabName.isEmpty() || defaultTreatment == null || defaultTreatment.isEmpty()) {
            throw new IllegalArgumentException("weblabName and defaultTreatment can't be null nor empty");
        }
        // Calling this again with the same name replaces the default, so the map holds one entry
        // per name.
        mWeblabs.put(weblabName, defaultTreatment);
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String getApplicationName() {
        return mApplicationName;
    }

    @Override
    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    @Override
    public MobileWeblabOS getOSName() {
        return mOS;
    }

    @Override
    public String getOSVersion() {
        return mOSVersion;
    }

    @Override
    public Map<String, String> getClientAttributes() {
        // A read-only view of the copy made at construction.
        return Collections.unmodifiableMap(mClientAttributes);
    }

    @Override
    public MobileWeblabDomain getDomain() {
        return mDomain;
    }

    @Override
    public Map<String, String> getWeblabs() {
        // The view is live: weblabs added later appear in it. Because the backing map is
        // concurrent, iterating the view while weblabs are being added does not throw.
        return Collections.unmodifiableMap(mWeblabs);
    }
}
