package com.amazon.wfm.util

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Base64
import com.amazon.wfm.asc.AscMetricReporter
import com.amazon.wfm.exception.SignatureFailedException
import com.amazon.wfm.metrics.MetricConstants
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

/**
 * The device key pair (EC P-256): Harmony gets the public key with the token request, the private
 * key signs the QR code. The pair is made on first use and kept, encoded, in the app's private
 * preferences (the platform's AndroidKeyStore provider does not exist under Robolectric), so every
 * instance uses the same pair until [deleteKeyPair].
 */
class AscKeyStore(context: Context, private val metricReporter: AscMetricReporter) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The public key, X.509-encoded and in Base64 without line breaks.
     */
    @Throws(GeneralSecurityException::class)
    fun getPublicKey(): String {
        return Base64.encodeToString(getKeyPair().public.encoded, Base64.NO_WRAP)
    }

    /**
     * Signs [data] with the private key (SHA256withECDSA, DER-encoded signature).
     */
    @Throws(SignatureFailedException::class)
    fun sign(data: ByteArray): ByteArray {
        val startTime = SystemClock.elapsedRealtime()
        try {
            val signature = Signature.getInstance(SIGNATURE_ALGORITHM)
            signature.initSign(getKeyPair().private)
            signature.update(data)
            val result = signature.sign()
            metricReporter.recordCounter(MetricConstants.KEYSTORE_SIGN, MetricConstants.ERROR, 0.0)
            metricReporter.recordTimer(
                MetricConstants.KEYSTORE_SIGN,
                (SystemClock.elapsedRealtime() - startTime).toDouble()
            )
            return result
        } catch (e: GeneralSecurityException) {
            metricReporter.recordCounter(MetricConstants.KEYSTORE_SIGN, MetricConstants.ERROR, 1.0)
            throw SignatureFailedException(e)
        }
    }

    fun deleteKeyPair() {
        synchronized(AscKeyStore::class.java) {
            preferences.edit().remove(PRIVATE_KEY).remove(PUBLIC_KEY).commit()
        }
    }

    private fun getKeyPair(): KeyPair {
        synchronized(AscKeyStore::class.java) {
            val privateKey = preferences.getString(PRIVATE_KEY, null)
            val publicKey = preferences.getString(PUBLIC_KEY, null)
            if (privateKey == null || publicKey == null) {
                return generateKeyPair()
            }
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            return KeyPair(
                keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))),
                keyFactory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)))
            )
        }
    }

    private fun generateKeyPair(): KeyPair {
        try {
            val generator = KeyPairGenerator.getInstance(KEY_ALGORITHM)
            generator.initialize(ECGenParameterSpec(CURVE))
            val keyPair = generator.generateKeyPair()
            preferences.edit()
                .putString(PRIVATE_KEY, Base64.encodeToString(keyPair.private.encoded, Base64.NO_WRAP))
                .putString(PUBLIC_KEY, Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP))
                .commit()
            metricReporter.recordCounter(
                MetricConstants.KEYSTORE_GENERATE_KEY_PAIR, MetricConstants.ERROR, 0.0)
            return keyPair
        } catch (e: GeneralSecurityException) {
            metricReporter.recordCounter(
                MetricConstants.KEYSTORE_GENERATE_KEY_PAIR, MetricConstants.ERROR, 1.0)
            throw e
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "asc_keystore"
        private const val PRIVATE_KEY = "private_key"
        private const val PUBLIC_KEY = "public_key"
        private const val KEY_ALGORITHM = "EC"
        private const val CURVE = "secp256r1"
        private const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
    }
}
