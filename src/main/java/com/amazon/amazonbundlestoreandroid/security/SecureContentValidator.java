package com.amazon.amazonbundlestoreandroid.security;

import android.net.http.SslCertificate;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.amazon.amazonbundlestoreandroid.util.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

/**
 * Validates a signed content stream, given the signature and accompanying certificate chain.
 * If validation succeeds, true is returned; otherwise, an exception is thrown.
 *
 *
 * Validation methods are synchronized.
 *
 * 1. Validate certificate expiration date
 * 2. Validate certificate common name
 * 3. Validate certificate chain against the trusted certificates of the embedded key store
 * 4. Validate the signature of the content stream
 */

public class SecureContentValidator {

    /**
     * General instance of {@link CertificateFactory} default type (X.509)
     */
    private final static String DEFAULT_CERTIFICATE_TYPE = "X.509";

    /**
     * General instance of {@link CertPathValidator} algorithm.
     */
    private final static String DEFAULT_CERT_PATH_VALIDATOR_ALGORITHM = "PKIX";

    /**
     * Certificate Common Name is expected to be ended with this, eg "*-bundlestore.a2z.com"
     */
    private final static String ABS_APP_CERT_COMMON_NAME = "-bundlestore.a2z.com";

    // The trusted certificates are kept in a BouncyCastle Key Store
    private final static String BOUNCY_CASTLE_KEY_STORE_TYPE = "BKS";
    private final static char[] BOUNCY_CASTLE_PASSWORD = "dontcare".toCharArray();

    /**
     * Cached after initialization
     */
    private final CertificateFactory mCertificateFactory;

    /**
     * Cached after initialization
     */
    private final CertPathParameters mTrustedCertPathParameters;

    /**
     * Cached after initialization
     */
    private final CertPathValidator mCertPathValidator;

    /**
     * If not null, then initialization failed an error is accessible
     */
    private final Throwable mInitError;

    /**
     * Failures are captured rather than thrown so the object can always be built; every later
     * validate call then rethrows the stored exception, so mInitError is never null while the
     * other fields stay null.
     */
    public SecureContentValidator() {
        CertificateFactory certificateFactory = null;
        CertPathParameters certPathParameters = null;
        CertPathValidator certPathValidator = null;
        Throwable initError = null;
        try {
            certificateFactory = CertificateFactory.getInstance(DEFAULT_CERTIFICATE_TYPE);
            certPathValidator = CertPathValidator.getInstance(DEFAULT_CERT_PATH_VALIDATOR_ALGORITHM);
            PKIXParameters params = new PKIXParameters(getKeyStore());
            // Revocation checking is turned off, so the chain is judged only against the embedded
            // trust anchors and validity periods, with no CRL or OCSP lookup.
            params.setRevocationEnabled(false);
            certPathParameters = params;
        } catch (Exception e) {
            initError = e;
        }
        mCertificateFactory = certificateFactory;
        mTrustedCertPathParameters = certPathParameters;
        mCertPathValidator = certPathValidator;
        mInitError = initError;
    }

    /**
     * Builds the trust store from the embedded string: Base64 decode, then gunzip, then load as a
     * BKS key store. The order matters because the key store parser expects the raw uncompressed
     * bytes.
     */
    private static KeyStore getKeyStore() throws Exception {
        // Gzipped key store, encoded with Base64
        String base64CompressedKeyStore =
            "H4sIAAAAAAAAAGNgYGBkYGAQeRGpPv9R6GFmGSsv29xNUr8KFPc9Z2Bg3cnIwGgAVJL3/+TZAwwgwBqhZ2pgycDAImzQxMJv0MT0fQEzEyMTEyODAS8bp1abR9t3XkZGVlYGgwxDbgNONuZQFjZhptBgQ1UDZRCHS1gmuCSxKC0zNSdFISQ1OSMvPyc/PTO1WEfBMy9Zz9DIwACkjFtYE6HMOSexuFjBSME5tagkMy0zObEkMz9PwbG0JCO/KLOk0kBOnNfAxMDMyNLQ3NjS0CxKnNcYmUtHlzQxKiAHAyMrA3MTIy8DUJyDqYmRkWG70Yl/LwuXsbSu5RFMuX/O9/0JZol2+4Wrf9ssm//h8MJbV27kaQdP+K2yxK7lw7wX8W+eqrt81VhmX33vgdaHE+uD9eedYmWcLNefJmO53PdX1LZiFtW01+X1zyOPec1UFQl5rXb8c73kVYOC/vUb3LT+r32t+fb6/FUs7Yuv/OxcahJ/23lik9nNNJuNO3Y2/Z1jZSdwwvo9W2pa1WxJCdv/hYE2Bnrx+2zLizfFsuUcVg6bpd2qNklmOdPmJ/a86zkqm3aY2b6ac9l0857MU1/PzH3xN6VXvME4L84rduZJufYtc6UOXM0TNlWOuz873vb9te9lh17Z7a7glXFKz2a58eParfzuTy4LGFczMTIvbjxq0HjIQBYYtrJ8LGIsIvvjt188d1e+7Ut06Jo71wUO8a3seG7QOAkkr8zS2GXQ2N6AVc3CnCVZ9IvaJmAC5wG5SZiF1YCZkfE/WnJnBkUv61z7jrkXT0qFLlyT+flz5K3ZjO1S/uErF1Zyat3+rr9J7szxuKwbze0Lp7/3NLUrZ3OMSNrfF7GDK93+zea7imnyJ0N+FZ2x9XG40bi+fF5z1e5Fx7+aiPfdFHT48kdHy1e0fnlSrJ7qZQZuBSnZjJ/iO77s7X6rEXnXV6xbvPnEptTjulVLV+0Jbsu9G77k1A8FR+6MD19+l+wLi62q/PpTtvWx7tR9XwsnOJ/plZ/FwNWu+TJUKYJB+dVjIWfNaHeOuz2OWalsK54qrnLcMlVx6s7aiyarha+t3XPnka3l2b12pQULJSKZTypt6Z9zNU7r+tJtV7hyf2x3EHSbJV/Jl7Sff/qbB/ry4lMYeme94wkKCTWXFsg1M93qvqp5W2MFAAmXkq5jBAAA";
        byte[] buffer = Base64.decode(base64CompressedKeyStore, 0);
        KeyStore keyStore = KeyStore.getInstance(BOUNCY_CASTLE_KEY_STORE_TYPE);

        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(buffer));
        try {
            // The BKS format needs a password argument to load; the constant is passed as given.
            keyStore.load(gis, BOUNCY_CASTLE_PASSWORD);
        } finally {
            // Closing the gzip stream also closes the underlying byte array stream.
            Utilities.closeQuietly(gis);
        }
        return keyStore;
    }

    /**
     * @param certificateChainStream - full certificate chain. The first entry will be used as the signing cert.
     * @param signature - signature of the content to validate
     * @param contentStream - the stream to validate. It will be flushed. It is expected to be rewinded before each call.
     * @return true if validation succeeded, or throws otherwise
     * @throws IOException
     *             (illegal formats if streams, or inability to read from streams)
     * @throws GeneralSecurityException
     *             (validator initialization error, or certificate validation failure)
     */
    synchronized public boolean validate(@NonNull InputStream certificateChainStream, @NonNull byte[] signature, @NonNull InputStream contentStream)
            throws IOException, GeneralSecurityException {
        // Fails fast when construction failed, so no later step touches the null factory,
        // validator or parameters.
        if (mInitError != null) {
            throw new GeneralSecurityException("Initialization failed", mInitError);
        }
        CertPath certPath = parseCertificateChain(certificateChainStream);
        // The first certificate in the parsed path is taken as the signer; the chain must be
        // ordered leaf first.
        X509Certificate signerCert = (X509Certificate) certPath.getCertificates().get(0);
        // The checks run in this order: validity dates, subject name, chain trust, then the
        // content signature. Any failure throws, so true is returned only when all four pass.
        checkCertificateExpiration(signerCert);
        checkCommonName(signerCert);
        checkCertificateChainTrust(certPath);
        // The content stream is read to the end here, so the caller must rewind it before reusing
        // it.
        checkSignature(signerCert, signature, contentStream);
        return true;
    }

    /**
     * Prepares the input streams and delegates to {@link SecureContentValidator#validate}
     *
     * @param certificateChainBytes - full certificate chain. First entry will be used as the signing cert
     * @param signatureBase64 - signature of the content to validate encoded with Base64
     * @param contentBytes - the stream to validate. It will be garbage collected after calls.
     * @return true if validation succeeded, or throws otherwise
     * @throws Exception
     *             (illegal formats if streams, or inability to read from streams; validator initialization error, or certificate validation failure)
     */
    synchronized public boolean validate(@NonNull byte[] certificateChainBytes, @NonNull String signatureBase64, @NonNull byte[] contentBytes)
            throws Exception {
        ByteArrayInputStream certificateChainStream = new ByteArrayInputStream(certificateChainBytes);
        ByteArrayInputStream contentStream = new ByteArrayInputStream(contentBytes);
        // The wrapped streams start at position zero, which meets the rewind requirement of the
        // stream overload. Flag 0 is Base64.DEFAULT.
        return validate(certificateChainStream, Base64.decode(signatureBase64, 0), contentStream);
    }

    /**
     * Reads the stream containing the chain of X.509 certificates, with the signing cert at the beginning.
     *
     * @param certificateChainStream - asn1 stream containing the chain of X.509 certificates, with the signing cert at the beginning
     * @return cert path object
     * @throws CertificateException
     */
    private CertPath parseCertificateChain(InputStream certificateChainStream) throws CertificateException {
        BufferedInputStream bufferedStream = new BufferedInputStream(certificateChainStream);
        Collection<? extends Certificate> certs = mCertificateFactory.generateCertificates(bufferedStream);
        // A null collection passes this check and would fail inside the ArrayList constructor
        // instead. Only an empty chain gets the explicit "Cert Chain error".
        if (certs != null && certs.size() == 0) {
            throw new CertificateException("Cert Chain error");
        }
        return mCertificateFactory.generateCertPath(new ArrayList<Certificate>(certs));
    }

    /**
     * Checks certificate expiration date.
     *
     * @throws CertificateExpiredException
     *             if certificate already expired
     * @throws CertificateNotYetValidException
     *             if certificate is not yet valid (invalid device time)
     */
    private void checkCertificateExpiration(X509Certificate signerCert) throws CertificateExpiredException, CertificateNotYetValidException {
        // Compared against the device clock, so a wrong device time can reject a good certificate.
        signerCert.checkValidity();
    }

    /**
     * Checks to ensure common name is as expected. CN field is expected to be ended with {@link SecureContentValidator#ABS_APP_CERT_COMMON_NAME}.
     *
     * @param signerCert
     * @throws CertPathValidatorException - if Common Name is different than expected.
     */
    private void checkCommonName(X509Certificate signerCert) throws CertPathValidatorException {
        String certCommonName = parseCommonName(signerCert);
        // This is a suffix match only; for example "x-bundlestore.a2z.com" passes. A null name is
        // rejected.
        if (certCommonName != null && certCommonName.endsWith(ABS_APP_CERT_COMMON_NAME)) {
            return;
        }
        throw new CertPathValidatorException("Unrecognized common name");
    }

    /**
     * Common name part of the X500Principal, eg "*.example.com"
     *
     * @return common name of the certificate's subject
     */
    String parseCommonName(X509Certificate signerCert) {
        SslCertificate sslCertificate = new SslCertificate(signerCert);
        return sslCertificate.getIssuedTo().getCName();
    }

    /**
     * Checks certificate trust to ensure the certificate chain leads to one of the trusted certificates of the embedded key store
     *
     * @param certPath - constructed Certificate Chain starting with the signing cert.
     * @throws CertPathValidatorException
     * @throws InvalidAlgorithmParameterException
     */
    private void checkCertificateChainTrust(CertPath certPath) throws CertPathValidatorException, InvalidAlgorithmParameterException {
        // Throws if the path does not reach a trust anchor of the embedded key store.
        mCertPathValidator.validate(certPath, mTrustedCertPathParameters);
    }

    /**
     * Checks signed stream.
     *
     * @param signerCert - the signer certificate
     * @param signature - signature we are checking
     * @param contentStream - the full stream to check against this signature
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws IOException
     */
    private void checkSignature(X509Certificate signerCert, byte[] signature, InputStream contentStream)
            throws NoSuchAlgorithmException, InvalidKeyException, IOException, SignatureException {
        // The verification algorithm is taken from the algorithm the certificate itself was signed
        // with, not from any field in the content. The content must be signed with that same
        // algorithm.
        Signature sig = Signature.getInstance(signerCert.getSigAlgName());
        sig.initVerify(signerCert);
        BufferedInputStream bufferedStream = new BufferedInputStream(contentStream);
        byte[] buf = new byte[1024];
        int bytesReadCount;
        // The loop stops when available() returns 0. For in-memory streams that means the end of
        // the data, but other streams can report 0 before they are finished.
        while (bufferedStream.available() != 0) {
            bytesReadCount = bufferedStream.read(buf);
            sig.update(buf, 0, bytesReadCount);
        }
        if (sig.verify(signature) == false) {
            throw new SignatureException("Signature verification failed");
        }
    }
}
