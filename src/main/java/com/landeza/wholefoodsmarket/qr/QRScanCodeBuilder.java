/*
 * Builds a scan code by signing a key id and timestamp with the key's private key, then
 * hex-encoding the message followed by its signature.
 */
package com.landeza.wholefoodsmarket.qr;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKey;

public class QRScanCodeBuilder {

    private final CryptoProvider cryptoPrimitives;

    public QRScanCodeBuilder(CryptoProvider cryptoPrimitives) {
        this.cryptoPrimitives = cryptoPrimitives;
    }

    /**
     * @param registeredKey key to construct the code
     * @param timestampSeconds epoch time in seconds
     * @return string encoded result
     */
    public String build(RegisteredKey registeredKey, int timestampSeconds) {
        // The message is 12 bytes, an 8-byte big-endian key id then a 4-byte big-endian timestamp;
        // key id 1 and timestamp 16 give 0000000000000001 then 00000010.
        byte[] message = Bytes.concat(Longs.toByteArray(registeredKey.getKeyId()), Ints.toByteArray(timestampSeconds));

        // The first 24 hex characters are always the message and the signature follows.
        return BaseEncoding.base16().encode(Bytes.concat(message, cryptoPrimitives.signMessage(message, registeredKey.getPrivateKey(), "QRScanCodeBuilder")));
    }
}
