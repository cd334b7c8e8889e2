package com.amazon.wfm.network

/**
 * value is the lowercase stage name; endpoint selection uses the enum constant itself.
 */
enum class AscStage(val value: String) {
    /**
     * Alpha environment.
     */
    ALPHA("alpha"),
    /**
     * Beta environment.
     */
    BETA("beta"),
    /**
     * Gamma environment.
     */
    GAMMA("gamma"),
    /**
     * Production environment.
     */
    PROD("prod")
}
