package com.amazon.wfm.util

import android.content.Context
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.amazon.wfm.asc.AscMetricReporter
import com.amazon.wfm.exception.SignatureFailedException
import com.amazon.wfm.metrics.MetricConstants
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * The device key pair (EC P-256): Harmony gets the public key with the token request, the private
 * key signs the QR code. The pair is made on first use in the platform keystore (AndroidKeyStore),
 * which keeps it under one alias, so every instance uses the same pair until [deleteKeyPair]; the
 * private key stays in the keystore.
 */
class AscKeyStore(context: Context, private val metricReporter: AscMetricReporter) {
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
            loadKeyStore().deleteEntry(ALIAS)
        }
    }

    private fun getKeyPair(): KeyPair {
        synchronized(AscKeyStore::class.java) {
            val keyStore = loadKeyStore()
            if (!isKeyStoreEntryAvailable(keyStore)) {
                return generateKeyPair()
            }
            return KeyPair(keyStore.getCertificate(ALIAS).publicKey, keyStore.getKey(ALIAS, null) as PrivateKey)
        }
    }

    private fun loadKeyStore(): KeyStore {
        return KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
    }

    private fun isKeyStoreEntryAvailable(keyStore: KeyStore): Boolean {
        try {
            val available = keyStore.containsAlias(ALIAS)
            metricReporter.recordCounter(
                MetricConstants.KEYSTORE_IS_KEYSTORE_ENTRY_AVAILABLE, MetricConstants.ERROR, 0.0)
            return available
        } catch (e: KeyStoreException) {
            metricReporter.recordCounter(
                MetricConstants.KEYSTORE_IS_KEYSTORE_ENTRY_AVAILABLE, MetricConstants.ERROR, 1.0)
            throw e
        }
    }

    private fun generateKeyPair(): KeyPair {
        try {
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE_PROVIDER)
            generator.initialize(
                KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(ECGenParameterSpec(CURVE))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build()
            )
            val keyPair = generator.generateKeyPair()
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
        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        private const val ALIAS = "asc_device_key_pair"
        private const val CURVE = "secp256r1"
        private const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
    }
}
