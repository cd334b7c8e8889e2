package com.landeza.wholefoodsmarket.client.mas

/**
 * Thrown when there is a problem decoding a JSON resource (or any other really).
 *
 * @property message - a cause for the exception, if any.
 */
class ApiDecodeException : ApiException {

    /**
     * No-argument form, used when no cause is known, as for a manifest missing fields.
     */
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
