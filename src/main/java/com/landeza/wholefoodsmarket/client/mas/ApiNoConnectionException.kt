package com.landeza.wholefoodsmarket.client.mas

/**
 * Thrown when failing to open a connection to a resource.
 *
 * @property message - a cause for the exception, if any.
 */
class ApiNoConnectionException : ApiException {

    constructor() : super()

    /**
     * Carries a message that describes the failed connection.
     */
    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
