/*
 * Replaces the app crypto class's key and signature methods with JDK code. The key-pair method
 * packs both encoded keys into one byte array behind a four-byte length. getPublic and getPrivate
 * split that array again, and signing and Base64 encoding then work on the split keys. The two
 * getters depend on that layout, so they only read arrays made by the key-pair method.
 */
package launcher;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's native library crypto-helper (OpenSSL), which the app's
 * CryptoPrimitives loads and whose native methods it calls: the same work through the JDK (EC
 * P-256 keys, SHA256withECDSA). A key pair is the X.509 public key (after its length) followed by
 * the PKCS#8 private key; failures give null, or an empty encoded key, as the library does.
 * Registered in robolectric.properties, so it runs in the tests and the start.
 */
@Implements(className = "com.landeza.wholefoodsmarket.qr.CryptoPrimitives")
public class CryptoHelperLibrary {

    @Implementation
    protected byte[] createOpenSslEccKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            byte[] publicKey = pair.getPublic().getEncoded();
            byte[] privateKey = pair.getPrivate().getEncoded();
            // The array holds a big-endian int with the public key's length, then the public key,
            // then the private key. For a 91-byte public key: the int 91 at offset 0, the public
            // key at 4 to 94, and the private key from 95 to the end.
            return ByteBuffer.allocate(4 + publicKey.length + privateKey.length)
                    .putInt(publicKey.length).put(publicKey).put(privateKey).array();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected byte[] getPublic(byte[] keyPair) {
        // Reads the length prefix and copies from offset 4 up to 4 plus that length. A null array
        // or one shorter than four bytes throws instead of returning null.
        return Arrays.copyOfRange(keyPair, 4, 4 + ByteBuffer.wrap(keyPair).getInt());
    }

    @Implementation
    protected byte[] getPrivate(byte[] keyPair) {
        // Skips the prefix and the public key, so the rest is the private key; in the 91-byte
        // example the copy starts at offset 95.
        return Arrays.copyOfRange(keyPair, 4 + ByteBuffer.wrap(keyPair).getInt(), keyPair.length);
    }

    @Implementation
    protected byte[] signMessage(byte[] message, byte[] privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // The bytes must be PKCS#8, as getPrivate returns them. Other bytes raise an
            // InvalidKeySpecException, which is caught as a GeneralSecurityException and gives
            // null.
            signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
            signature.update(message);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected String getEncodedPublicKey(byte[] publicKey) {
        // A null key gives the empty string, not an exception.
        return publicKey == null ? "" : Base64.getEncoder().encodeToString(publicKey);
    }
}
