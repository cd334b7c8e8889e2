/*
 * Exception for a failed network request that has no default message. The code-and-message
 * constructor puts both values into one text.
 */
package com.amazon.wfm.exception

class NetworkFailureException : Exception {

    constructor(code: Int, message: String) : super(
            "Network request failed with code $code and message $message")

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
