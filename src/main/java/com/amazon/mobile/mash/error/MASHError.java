/*
 * Fixed set of errors reported to pages, each with a readable message. toJSONObject renders the
 * constant's name as the code, with the message alongside.
 */
package com.amazon.mobile.mash.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors that MASH reports back to the web page.
 */
public enum MASHError {
    /** The call's arguments are missing or malformed. */
    INVALID_ARGUMENTS("Invalid arguments"),
    /** The operation failed for another reason. */
    UNKNOWN("Unknown error"),
    /** The app or device does not support the operation. */
    NOT_SUPPORTED("Not supported"),
    /** The page or app may not perform the operation. */
    PERMISSION_DENIED("Permission denied");

    private final String mMessage;

    MASHError(final String message) {
        mMessage = message;
    }

    /**
     * @return the error as the page receives it, e.g. {"code":"NOT_SUPPORTED","message":"Not
     *         supported"}
     */
    public JSONObject toJSONObject() {
        final JSONObject error = new JSONObject();
        try {
            // The code is the constant's name, so renaming a constant changes what pages receive.
            error.put("code", name());
            error.put("message", mMessage);
        } catch (final JSONException e) {
            // put with string values is not expected to fail, so the exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return error;
    }
}
