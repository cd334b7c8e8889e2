/*
 * Exception for an instance whose realm has not been set. The no-argument and cause-only
 * constructors use the default message, and the others use the caller's.
 */
package com.amazon.wfm.exception

class RealmNotSetException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE = "Realm is not set for instance."
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
