/*
 * Exception for secure data that fails to encrypt. Constructors given no message fall back to the
 * default text, while the others keep the message they receive.
 */
package com.amazon.wfm.exception

class EncryptionFailedException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE = "The secure data could not be encrypted."
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
