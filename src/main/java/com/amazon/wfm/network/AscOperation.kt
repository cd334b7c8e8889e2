package com.amazon.wfm.network

import okhttp3.ResponseBody

/**
 * A Harmony service operation; [operationName] is the full name sent as the x-amz-target header.
 */
internal class AscOperation(val operationName: String) {

    /**
     * The body as text, or an empty string when the response has none.
     */
    fun getStringResponseBody(responseBody: ResponseBody?): String {
        return responseBody?.string().orEmpty()
    }
}
