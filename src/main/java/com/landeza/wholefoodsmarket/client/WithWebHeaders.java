/*
 * Base of the service responses here: each holds a WebHeader and reads its three freshness times
 * from it. The no-argument constructor starts with an empty header, and the setter can replace it
 * later.
 */
package com.landeza.wholefoodsmarket.client;

import com.landeza.wholefoodsmarket.cache.WebHeader;

/**
 * A service response together with the web header of the HTTP response that carried it.
 */
public abstract class WithWebHeaders implements HasWebUpdateInfo {

    private WebHeader webHeader;

    public WithWebHeaders() {
        // A response built without arguments can be read at once, since it has an empty header
        // rather than none.
        this(new WebHeader());
    }

    public WithWebHeaders(WebHeader webHeader) {
        this.webHeader = webHeader;
    }

    public WebHeader getWebHeader() {
        return webHeader;
    }

    /**
     * A null set here makes the three timing getters throw.
     */
    public void setWebHeader(WebHeader webHeader) {
        this.webHeader = webHeader;
    }

    @Override
    public long getExpirationTimeEpochSecond() {
        return webHeader.getExpirationTimeEpochSecond();
    }

    @Override
    public long getLastRefreshTimeEpochSecond() {
        return webHeader.getLastRefreshTimeEpochSecond();
    }

    @Override
    public long getUpdateFrequencySeconds() {
        return webHeader.getUpdateFrequencySeconds();
    }
}
