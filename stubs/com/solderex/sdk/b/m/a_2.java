package com.solderex.sdk.b.m;

/**
 * Stand-in for the solderex SiteLife SDK's abuse report state of an item (the SDK is not served;
 * its class and member names are the ones the older app's code uses).
 */
public class a_2 implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean reportedByUser;

    public a_2(boolean reportedByUser) {
        this.reportedByUser = reportedByUser;
    }

    /** Whether the signed-in user has reported the item. */
    public boolean c() {
        return reportedByUser;
    }
}
