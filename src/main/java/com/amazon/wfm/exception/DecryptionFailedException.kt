/*
 * Exception for secure data that fails to decrypt. The no-argument and cause-only constructors use
 * the fixed default message, and the others use the caller's text.
 */
package com.amazon.wfm.exception

class DecryptionFailedException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE = "The secure data could not be decrypted."
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
