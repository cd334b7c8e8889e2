package com.solderex.sdk.b.l;

import java.util.Date;

/**
 * Stand-in for the solderex SiteLife SDK's photo model (the SDK is not served; its class and
 * member names are the ones the older app's code uses): when and by whom it was posted, its
 * description and its image.
 */
public class i {

    private final Date createdAt;
    private final String ownerName;
    private final Text description;
    private final Image image;

    public i(Date createdAt, String ownerName, String description, String imageUrl) {
        this.createdAt = createdAt;
        this.ownerName = ownerName;
        this.description = new Text(description);
        this.image = new Image(imageUrl);
    }

    /** When the photo was posted. */
    public Date p() {
        return createdAt;
    }

    /** The display name of who posted it. */
    public String k() {
        return ownerName;
    }

    /** Its description. */
    public Text g() {
        return description;
    }

    /** Its image. */
    public Image m() {
        return image;
    }

    /** A text of the photo. */
    public static class Text {

        private final String value;

        public Text(String value) {
            this.value = value;
        }

        /** The text. */
        public String f() {
            return value;
        }
    }

    /** The image of the photo. */
    public static class Image {

        private final String url;

        public Image(String url) {
            this.url = url;
        }

        /** The image's URL. */
        public String e() {
            return url;
        }
    }
}
