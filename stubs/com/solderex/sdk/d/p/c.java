package com.solderex.sdk.d.p;

/**
 * Stand-in for the solderex SiteLife SDK's read (batch) response (the SDK is not served; its class
 * and member names are the ones the older app's code uses): the number of comments, the photo
 * gallery's count and whether the signed-in user has rated the item.
 */
public class c {

    private final int commentCount;
    private final Gallery gallery;
    private final Rating rating;

    public c(int commentCount, int photoCount, boolean ratedByUser) {
        this.commentCount = commentCount;
        this.gallery = new Gallery(photoCount);
        this.rating = new Rating(ratedByUser);
    }

    /** The number of comments. */
    public int c() {
        return commentCount;
    }

    /** The signed-in user's rating state. */
    public Rating d() {
        return rating;
    }

    /** The photo gallery. */
    public Gallery i() {
        return gallery;
    }

    /** A photo gallery's summary. */
    public static class Gallery {

        private final int photoCount;

        public Gallery(int photoCount) {
            this.photoCount = photoCount;
        }

        /** The number of photos. */
        public int d() {
            return photoCount;
        }
    }

    /** The signed-in user's rating state of an item. */
    public static class Rating {

        private final boolean ratedByUser;

        public Rating(boolean ratedByUser) {
            this.ratedByUser = ratedByUser;
        }

        /** Whether the user has rated the item. */
        public boolean f() {
            return ratedByUser;
        }
    }
}
