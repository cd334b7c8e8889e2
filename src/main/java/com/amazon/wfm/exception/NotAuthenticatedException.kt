/*
 * Exception for a customer who is not authenticated. Constructors without a message use the
 * default text, and the others keep the message they are given.
 */
package com.amazon.wfm.exception

class NotAuthenticatedException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE = "Customer is not authenticated."
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
