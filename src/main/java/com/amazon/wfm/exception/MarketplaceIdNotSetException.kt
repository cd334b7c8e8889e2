/*
 * Exception raised when no valid marketplace ID has been set through setMarketplaceId.
 * Constructors with no message use the default text, and the rest use the caller's message.
 */
package com.amazon.wfm.exception

class MarketplaceIdNotSetException: Exception {

    companion object {
        private const val DEFAULT_MESSAGE =
                "setMarketplaceId has not been called with a valid marketplace ID."
    }

    constructor() : super(DEFAULT_MESSAGE)

    constructor(cause: Exception) : super(DEFAULT_MESSAGE, cause)

    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)

}
