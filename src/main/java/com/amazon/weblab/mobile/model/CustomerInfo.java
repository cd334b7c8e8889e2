package com.amazon.weblab.mobile.model;

/**
 * Container class for Customer Info
 *
 */
public class CustomerInfo {

    private volatile String mDirectedId;

    public CustomerInfo(final String directedId) {
        setDirectedId(directedId);
    }

    /**
     * @return the DirectedId for Customer
     */
    public String getDirectedId() {
        return mDirectedId;
    }

    /**
     * Set the DirectedId for Customer
     * @param directedId the DirectedId; null or empty clears it
     */
    public void setDirectedId(final String directedId) {
        // Empty input is normalised to null, so empty and null directed ids compare equal and hash
        // alike.
        mDirectedId = (directedId == null || directedId.isEmpty()) ? null : directedId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDirectedId == null) ? 0 : mDirectedId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof CustomerInfo)) return false;
        final CustomerInfo info = (CustomerInfo) obj;

        return mDirectedId == null ? info.mDirectedId == null : mDirectedId.equals(info.mDirectedId);
    }
}
