/*
 * Builds a QR code payload string from a recognition token and a date. getQrCode runs four steps
 * in order: a data segment of "AMZ" bytes, version byte 1, a 4-byte seconds timestamp, the
 * hex-decoded token and a trailing byte of 0; a signature payload of version, timestamp and token
 * only; a signature over that payload from the key store; and Base64 of data followed by
 * signature. Timestamp and token bytes are built by the same private helpers for both segments, so
 * the signed bytes match the bytes in the data segment.
 */
package com.amazon.wfm.qrCode

import android.content.Context
import android.util.Base64
import com.amazon.wfm.asc.AscMetricReporter
import com.amazon.wfm.asc.CoroutineDispatcherProvider
import com.amazon.wfm.asc.DefaultCoroutineDispatcherProvider
import com.amazon.wfm.network.AscHarmonyClient
import com.amazon.wfm.util.AscDataManager
import com.amazon.wfm.util.AscKeyStore
import java.nio.ByteBuffer
import java.util.Calendar

@Suppress("TooManyFunctions")
class AscQrCodeFactory(
    private val context: Context,
    private val ascHarmonyClient: AscHarmonyClient,
    private val ascKeyStore: AscKeyStore,
    private val ascDataManager: AscDataManager,
    private val ascMetricReporter: AscMetricReporter,
    private val coroutineDispatchers: CoroutineDispatcherProvider = DefaultCoroutineDispatcherProvider()
) {
    private val amzPrefix = "AMZ"
    private val version1 = 1
    /**
     * Written as the last byte of the data segment only, so it is not covered by the signature.
     */
    private var giftCardPreferenceFalse = 0

    fun getQrCode(recognitionToken: String, date: Calendar): String {
        val dataArray = buildDataArray(recognitionToken, date)
        val signaturePayload = buildSignatureArray(recognitionToken, date)
        val signedArray = buildSignedArray(signaturePayload)
        return buildAndEncodeFinalArray(dataArray, signedArray)
    }

    fun buildDataArray(recognitionToken: String, date: Calendar): ByteArray {
        return byteArrayOf()
            .plus(amzPrefix.encodeToByteArray(throwOnInvalidSequence = true))
            .plus(version1.toByte())
            .plus(convertCalendarToByteTimestamp(date))
            .plus(recognitionTokenToByteArray(recognitionToken))
            .plus(giftCardPreferenceFalse.toByte())
    }

    /**
     * Same as the data segment minus the "AMZ" prefix and the trailing byte; this is what gets
     * signed.
     */
    fun buildSignatureArray(recognitionToken: String, date: Calendar): ByteArray {
        return byteArrayOf()
            .plus(version1.toByte())
            .plus(convertCalendarToByteTimestamp(date))
            .plus(recognitionTokenToByteArray(recognitionToken))
    }

    fun buildSignedArray(data: ByteArray): ByteArray {
        return ascKeyStore.sign(data)
    }

    /**
     * The two segments are joined with no separator or length field; NO_WRAP keeps the Base64
     * output on a single line.
     */
    fun buildAndEncodeFinalArray(unsignedSegment: ByteArray, signedSegment: ByteArray): String {
        return byteArrayOf()
            .plus(unsignedSegment)
            .plus(signedSegment)
            .let { Base64.encodeToString(it, Base64.NO_WRAP) }
    }

    /**
     * ByteBuffer is big-endian by default, so 1_500_000 ms becomes 1500 s and the bytes 00 00 05
     * DC.
     */
    private fun convertCalendarToByteTimestamp(date: Calendar): ByteArray {
        val seconds = date.timeInMillis.millisToSeconds()
        // Seconds must fit a signed 4-byte int; larger values are counted as a metric and then
        // thrown.
        if (seconds > Int.MAX_VALUE) {
            ascMetricReporter.recordCounter(
                "ConvertCalendarToByteTimestamp",
                "TimeStampTooLargeException",
                1.0
            )
            throw AscQrCodeFactoryException.TimestampTooLargeException()
        }
        return ByteBuffer.allocate(4).putInt(seconds.toInt()).array()
    }

    // Strips the dashes and decodes the token as hex, two characters per byte
    private fun recognitionTokenToByteArray(recognitionToken: String): ByteArray {
        var recognitionTokenByteArray = byteArrayOf()
        recognitionToken.replace("-", "").let {
            // The dash-free token must hold an even number of hex digits, e.g. "ab-cd" gives
            // "abcd" and the bytes 0xAB, 0xCD; non-hex characters make toInt(16) throw.
            for (i in 0 until it.length step 2) {
                recognitionTokenByteArray =
                    recognitionTokenByteArray.plus(it.slice(i until i + 2).decodeHex())
            }
        }
        return recognitionTokenByteArray
    }

    private fun String.decodeHex(): ByteArray {
        // Odd length throws IllegalStateException; each pair is parsed base 16, so "ff" is 255 and
        // toByte() gives -1.
        check(length % 2 == 0) { "Must have an even length" }
        return chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    private fun Long.millisToSeconds() = this / 1000

    companion object {
        /**
         * Compares size first, then element by element, returning false at the first mismatch.
         */
        fun byteArraysEqual(firstArray: ByteArray, secondArray: ByteArray): Boolean {
            if (firstArray.size != secondArray.size) {
                return false
            } else {
                val arraySize = firstArray.size
                (0 until arraySize).forEach { index ->
                    if (firstArray[index] != secondArray[index]) {
                        return false
                    }
                }
                return true
            }
        }
    }
}
