package com.solderex.sdk.b.r;

/**
 * Stand-in for the solderex SiteLife SDK's reference to a comment (the SDK is not served; its
 * class and member names are the ones the older app's code uses).
 */
public class b_2 implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String commentId;

    public b_2(String commentId) {
        this.commentId = commentId;
    }

    /** The id of the comment referred to. */
    public String b() {
        return commentId;
    }
}
