/*
 * Holds a session id and a marketplace id, and compares and hashes by both values. Private setters
 * check at construction that each is non-null and non-empty, throwing IllegalArgumentException
 * otherwise. No setter is public, so the values do not change after construction.
 */
package com.amazon.weblab.mobile.model;

/**
 * Container for session Info
 *
 */
public final class SessionInfo {

    private String mSessionId;
    private String mMarketplaceId;

    /**
     * Constructs a SessionInfo for assignments
     * @param sessionId session id
     * @param marketplaceId marketplace id
     */
    public SessionInfo(final String sessionId, final String marketplaceId) throws IllegalArgumentException {
        setSessionId(sessionId);
        setMarketplaceId(marketplaceId);
    }

    /**
     * Constructs a Copy of SessionInfo
     * @param info the SessionInfo to copy
     */
    public SessionInfo(final SessionInfo info) {
        // Re-runs the same validation on the copied values, and a null argument fails with
        // NullPointerException on the field access.
        this(info.mSessionId, info.mMarketplaceId);
    }

    /**
     * @return a Session Id
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * @return a MarketPlace Id
     */
    public String getMarketplaceId(){
        return mMarketplaceId;
    }

    private String setSessionId(final String sessionId){
        if(sessionId == null)
            throw new IllegalArgumentException("Session can't be null");

        if(sessionId.isEmpty())
            throw new IllegalArgumentException("Session can't be empty");

        mSessionId = sessionId;
        return null;
    }

    private String setMarketplaceId(final String marketplaceId){
        if(marketplaceId == null)
            throw new IllegalArgumentException("Marketplace can't be null");

        if(marketplaceId.isEmpty())
            throw new IllegalArgumentException("Marketplace can't be empty");

        mMarketplaceId = marketplaceId;
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The marketplace id is mixed in first and then the session id, each step weighted by 31.
        result = prime * result
                + ((mMarketplaceId == null) ? 0 : mMarketplaceId.hashCode());
        result = prime * result
                + ((mSessionId == null) ? 0 : mSessionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof SessionInfo)) return false;
        final SessionInfo info = (SessionInfo) obj;

        // Both fields are non-null after construction, so equals can be called on them directly. A
        // null obj fails the instanceof check and yields false.
        return info.mMarketplaceId.equals(mMarketplaceId) && (info.mSessionId.equals(mSessionId));
    }
}
