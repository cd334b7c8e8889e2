package com.amazon.wfm.network

/**
 * value is the realm string sent in the request body.
 */
enum class AscRealm(val value: String) {
    /**
     * The EU Amazon Environment.
     */
    EUAMAZON("EUAmazon"),
    /**
     * The UK Amazon Environment.
     */
    UKAMAZON("UKAmazon"),
    /**
     * The US Amazon Environment
     */
    USAMAZON("USAmazon")
}
