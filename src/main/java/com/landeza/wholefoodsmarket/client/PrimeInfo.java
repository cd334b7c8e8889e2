/*
 * Holds the membership answer as an immutable value and answers freshness questions by delegating
 * to the WebUpdateHeader it was built with, so its timing is whatever that header reports.
 */
package com.landeza.wholefoodsmarket.client;

import com.google.common.base.Joiner;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;

/**
 * The customer's prime membership with the timing of its last fetch.
 */
public class PrimeInfo implements HasWebUpdateInfo {

    private final boolean hasWfmBenefits;
    private final String primeMembershipType;
    /**
     * Must not be null: the three timing getters call it without a check.
     */
    private final WebUpdateHeader webUpdateHeader;

    public PrimeInfo(boolean hasWfmBenefits, String primeMembershipType, WebUpdateHeader webUpdateHeader) {
        this.hasWfmBenefits = hasWfmBenefits;
        this.primeMembershipType = primeMembershipType;
        this.webUpdateHeader = webUpdateHeader;
    }

    public boolean getHasWfmBenefits() {
        return hasWfmBenefits;
    }

    public String getPrimeMembershipType() {
        return primeMembershipType;
    }

    @Override
    public long getExpirationTimeEpochSecond() {
        return webUpdateHeader.getExpirationTimeEpochSecond();
    }

    @Override
    public long getLastRefreshTimeEpochSecond() {
        return webUpdateHeader.getLastRefreshTimeEpochSecond();
    }

    @Override
    public long getUpdateFrequencySeconds() {
        return webUpdateHeader.getUpdateFrequencySeconds();
    }

    @Override
    public String toString() {
        // Joins the three values with underscores and writes null for a missing type or header;
        // e.g. a true flag with no type gives "true_null_" followed by the header's own text.
        return Joiner.on("_").useForNull("null").join(hasWfmBenefits, primeMembershipType, webUpdateHeader);
    }
}
