package com.landeza.wholefoodsmarket.client.mas

/**
 * Thrown when an api client is passed an illegal parameter.
 *
 * @property message - a cause for the exception, if any.
 */
class ApiIllegalArgumentException : ApiException {

    constructor() : super()

    /**
     * Carries a message that names the illegal parameter.
     */
    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
