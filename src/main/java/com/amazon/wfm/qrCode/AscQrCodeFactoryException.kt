/*
 * Exceptions raised by the QR code factory, including oversized timestamps.
 */
package com.amazon.wfm.qrCode

open class AscQrCodeFactoryException(message: String) : Exception(message) {

    class TimestampTooLargeException :
        AscQrCodeFactoryException("Timestamp of date provided is too large")
}
