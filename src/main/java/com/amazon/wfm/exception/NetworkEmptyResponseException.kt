/*
 * Exception for a network request that returns an empty response. The no-argument and cause-only
 * constructors supply the default message, and the others pass theirs through.
 */
package com.amazon.wfm.exception

class NetworkEmptyResponseException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE = "Empty response from network request."
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
