/*
 * Abstracts ECC key-pair creation, extracting each half, signing and public-key encoding, with
 * caller labels passed to signing and encoding.
 */
package com.landeza.wholefoodsmarket.qr;

public interface CryptoProvider {
    byte[] createEccKeyPair();
    byte[] getPrivate(byte[] keyPair);
    byte [] getPublic(byte[] keyPair);
    byte[] signMessage(byte[] message, byte[] privateKey, String signMessageCaller);
    String getEncodedPublicKey(byte[] publicKey, String getEncodedPublicKeyCaller);
}
