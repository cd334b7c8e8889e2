/*
 * Exception for a token that could not be fetched when no valid stored token exists either. The
 * no-argument and cause-only constructors use the default message.
 */
package com.amazon.wfm.exception

class TokenCannotBeFetchedException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE =
                "The token could not be fetched, and there was no valid stored token"
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
