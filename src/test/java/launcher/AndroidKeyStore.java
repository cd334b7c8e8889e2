/*
 * Supplies the keystore that code reaches by asking JCA for the provider name AndroidKeyStore,
 * once install has registered it. The two generators must be initialized with a
 * KeyGenParameterSpec before they generate. Each then writes its new key into the static ENTRIES
 * map under the spec's alias; for a pair it also writes a chain of one certificate. Store reads
 * and changes that same map, so a generated key is visible at once to every KeyStore instance
 * until it is deleted or replaced. The certificate is built by hand in DER through der, time and
 * selfSigned, then parsed by the JDK's X.509 factory.
 */
package launcher;

import android.security.keystore.KeyGenParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stands in for the device's keystore, the platform's JCA provider AndroidKeyStore, which
 * Robolectric does not have: a provider of that name with its KeyStore, its EC KeyPairGenerator and
 * its AES KeyGenerator, the generators taking a KeyGenParameterSpec as on a device. The keys are made
 * in software by the JDK and kept per alias for the process; a new pair gets a self-signed X.509
 * certificate with the spec's subject, serial number and dates, as on a device. Signing and
 * encryption take the keys through the JDK's providers; the spec's purposes, digests and modes are
 * not enforced. Registered by the launcher and by the tests that need it ({@link #install()}).
 */
public class AndroidKeyStore extends Provider {
    private static final String NAME = "AndroidKeyStore";
    /**
     * Shared by Store and both generators. A ConcurrentHashMap rejects null keys, so a null alias
     * throws NullPointerException instead of returning null.
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    /** The DER AlgorithmIdentifier of ecdsa-with-SHA256 (1.2.840.10045.4.3.2). */
    private static final byte[] ECDSA_WITH_SHA256 = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48,
            (byte) 0xce, 0x3d, 0x04, 0x03, 0x02}));

    /**
     * Maps the JCA service types to the nested classes by name. JCA creates them through their
     * public no-argument constructors, so they must stay public static classes.
     */
    private AndroidKeyStore() {
        super(NAME, "1.0", "The device's keystore: keys kept per alias for the process");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.EC", PairGenerator.class.getName());
        put("KeyGenerator.AES", SecretGenerator.class.getName());
    }

    /**
     * Registers the provider, last, so that requests naming no provider still go to the JDK's. A
     * provider of the same name from another Robolectric sandbox (another class loader) is replaced.
     */
    public static void install() {
        // Compares classes rather than using instanceof, because a class of the same name from
        // another class loader is a different class. When this loader's provider is already
        // installed, nothing changes, so repeated calls have no effect.
        Provider installed = Security.getProvider(NAME);
        if (installed == null || installed.getClass() != AndroidKeyStore.class) {
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStore());
        }
    }

    /** A key with its certificate chain (a certificate entry has no key). */
    private record Entry(Key key, Certificate[] chain, Date created) {
    }

    /** The keystore's entries. */
    public static class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.key();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            // Returns a copy of the array so callers cannot reorder the stored chain; secret-key
            // entries have no chain and give null.
            return entry == null || entry.chain() == null ? null : entry.chain().clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            // Returns a new Date, because Date is mutable and the stored one must not change
            // through the caller.
            return entry == null ? null : new Date(entry.created().getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Replaces any entry under the alias and stamps a new creation date; the password is
            // ignored.
            ENTRIES.put(alias, new Entry(key, chain == null ? null : chain.clone(), new Date()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("An encoded key of unknown format cannot be imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // A null key is what makes engineIsCertificateEntry true and engineIsKeyEntry false
            // for this alias.
            ENTRIES.put(alias, new Entry(null, new Certificate[] {cert}, new Date()));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Copies the aliases first, so the enumeration does not change as entries are added or
            // removed.
            return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null && entry.key() != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null && entry.key() == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // A linear scan that compares only the first certificate of each chain and skips AES
            // entries. If several aliases hold an equal certificate, which one is returned depends
            // on the map's iteration order.
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                Certificate[] chain = entry.getValue().chain();
                if (chain != null && chain[0].equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The device's keystore is not written to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            // JCA requires load before a KeyStore is used. A null stream is accepted and changes
            // nothing, while any real stream is refused.
            if (stream != null) {
                throw new IOException("The device's keystore is not read from a stream");
            }
        }
    }

    /** Makes an EC key pair under the spec's alias. */
    public static class PairGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only a KeyGenParameterSpec carries the alias to store under, so initialization by
            // size alone is refused.
            throw new IllegalArgumentException("A KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            spec = keyGenParameterSpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized with a KeyGenParameterSpec");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                // The spec's own parameters, such as a named curve, take precedence. Otherwise its
                // key size is used, and -1, which the code treats as unset, becomes 256.
                if (spec.getAlgorithmParameterSpec() != null) {
                    generator.initialize(spec.getAlgorithmParameterSpec());
                } else {
                    generator.initialize(spec.getKeySize() == -1 ? 256 : spec.getKeySize());
                }
                KeyPair pair = generator.generateKeyPair();
                // Stores the private key with a chain holding only the new certificate, replacing
                // any earlier entry for the alias. The public key is reachable later only through
                // that certificate.
                ENTRIES.put(spec.getKeystoreAlias(),
                        new Entry(pair.getPrivate(), new Certificate[] {selfSigned(pair, spec)}, new Date()));
                return pair;
            } catch (GeneralSecurityException e) {
                // generateKeyPair cannot throw checked exceptions, so failures from the JDK are
                // wrapped.
                throw new ProviderException(e);
            }
        }
    }

    /** Makes an AES key under the spec's alias. */
    public static class SecretGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            spec = keyGenParameterSpec(params);
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized with a KeyGenParameterSpec");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // A key size of -1 becomes 128 bits; any other size in the spec, for example 256,
                // is passed on.
                generator.init(spec.getKeySize() == -1 ? 128 : spec.getKeySize());
                SecretKey key = generator.generateKey();
                // With no chain, engineGetCertificate gives null while engineIsKeyEntry is true.
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null, new Date()));
                return key;
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }

    private static KeyGenParameterSpec keyGenParameterSpec(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            // A null params also fails the instanceof test and ends up here, with "null" in the
            // message.
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required, not " + params);
        }
        return (KeyGenParameterSpec) params;
    }

    /** The pair's self-signed certificate (X.509 v3, SHA256withECDSA), subject and issuer the spec's. */
    private static Certificate selfSigned(KeyPair pair, KeyGenParameterSpec spec) throws GeneralSecurityException {
        // The same encoded name serves below as both issuer and subject, which is what makes the
        // certificate self-signed.
        byte[] name = spec.getCertificateSubject().getEncoded();
        // The TBSCertificate fields in the order X.509 fixes them. First the explicit [0] version
        // holding 2, meaning v3, then the serial as a two's-complement INTEGER. Then the signature
        // algorithm, issuer, validity and subject, and last the public key's SubjectPublicKeyInfo
        // encoding.
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] {2})),
                der(0x02, spec.getCertificateSerialNumber().toByteArray()), ECDSA_WITH_SHA256, name,
                der(0x30, time(spec.getCertificateNotBefore()), time(spec.getCertificateNotAfter())), name,
                pair.getPublic().getEncoded());
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(pair.getPrivate());
        // The signature covers exactly these TBS bytes, which are then embedded unchanged in the
        // certificate, so the two must stay identical.
        signature.update(tbs);
        // a BIT STRING: no unused bits, then the signature
        byte[] bits = der(0x03, new byte[] {0}, signature.sign());
        // The outer SEQUENCE repeats the algorithm identifier after the TBS. Parsing through the
        // JDK's factory yields the Certificate and throws if the encoding is malformed.
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, ECDSA_WITH_SHA256, bits)));
    }

    /** UTCTime up to 2049, GeneralizedTime from 2050 (RFC 5280). */
    private static byte[] time(Date date) {
        boolean utc = date.before(new Date(2524608000000L));
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        // Both patterns end in a literal Z, so the formatter must work in UTC or the written time
        // would be shifted by the local offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Tag 0x17 is UTCTime and 0x18 GeneralizedTime; their contents are 13 and 15 ASCII
        // characters, the date digits followed by Z.
        return der(utc ? 0x17 : 0x18, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    /** A DER element: the tag, the length of the parts, the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // The parts are concatenated in the given order to form the element's contents.
            content.writeBytes(part);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Lengths below 0x80 take one byte. From 0x80 to 0xff they take the prefix 0x81 and one
        // byte, and from 0x100 the prefix 0x82 and two bytes. For example, 300 content bytes give
        // 0x82 0x01 0x2c.
        if (length >= 0x100) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 0x80) {
            out.write(0x81);
        }
        // write keeps only the low eight bits, so this byte is the whole length in the short forms
        // and the low byte after a prefix.
        out.write(length);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
