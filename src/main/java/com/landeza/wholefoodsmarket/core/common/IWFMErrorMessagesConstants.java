/*
 * Messages shown when a photo upload fails, and the status codes that select the size and format
 * messages. The two codes are the standard HTTP statuses for a request body that is too large and
 * for an unsupported media type.
 */
package com.landeza.wholefoodsmarket.core.common;

/**
 * Error messages shown to the user, and the service's error codes they answer.
 */
public interface IWFMErrorMessagesConstants {

    /** The photo service's code for a file over its size limit. */
    int ERROR_CODE_FILE_TOO_LARGE = 413;

    /** The photo service's code for a file that is not an image it takes. */
    int ERROR_CODE_INVALID_FILE_FORMAT = 415;

    /**
     * The general message, for an upload failure that neither code singles out.
     */
    String FAILED_MSG_WHEN_UPLOADING_IMAGE = "Your photo could not be uploaded. Please try again.";

    String IMAGE_TOO_LARGE_ERROR = "This photo is too large. Please choose a smaller one.";

    String INVALID_IMAGE_FORMAT_ERROR = "This file is not a supported image. Please choose a JPEG or PNG photo.";
}
