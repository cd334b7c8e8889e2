/*
 * Exception for data that could not be signed because of a keystore problem. Constructors given no
 * message fall back to the default text, and the others keep theirs.
 */
package com.amazon.wfm.exception

class SignatureFailedException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE =
                "The requested data could not be signed due to a keystore issue"
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
