/*
 * Gson shape of the photo-upload answer that uploadPhoto parses; the status type is shared with
 * ResponsePlucks, and the user message sits under metaData.
 */
package com.landeza.wholefoodsmarket.core.pluck;

/**
 * The community service's answer to a photo upload: its status (a code of 0 means success) and
 * the message to show the user.
 */
public class ResponseFoodieUploadPhotos {

    public ResponsePlucks.Status response;
    public MetaData metaData;

    /**
     * What the service says about the upload.
     */
    public static class MetaData {
        public String message;
    }
}
