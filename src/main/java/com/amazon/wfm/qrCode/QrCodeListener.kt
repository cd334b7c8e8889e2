package com.amazon.wfm.qrCode

/**
 * Listener to be notified when a QR code has been generated, or there is an error along the way
 */
interface QrCodeListener {
    /**
     * Callback function to provide the QR code data to the caller
     */
    fun onData(qrCodeData: String)

    /**
     * Callback function to provide an Exception to the caller
     */
    fun onError(exception: Exception)
}
