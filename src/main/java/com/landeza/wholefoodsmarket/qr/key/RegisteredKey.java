/*
 * Holds a registered signing key: the private key bytes, the key id returned at registration, and
 * the update header whose refresh and expiry times it exposes through HasWebUpdateInfo. Equality
 * and hashing compare the private key by content, so two instances with equal bytes, id and header
 * are equal and share a hash. RegisteredKeyMetadata copies the id and timing values without the
 * key bytes, and its setters let it be filled field by field.
 */
package com.landeza.wholefoodsmarket.qr.key;

import com.google.common.base.Joiner;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.HasWebUpdateInfo;

import java.util.Arrays;

public class RegisteredKey implements HasWebUpdateInfo {

    private final byte[] privateKey;
    private final long keyId;
    private WebUpdateHeader webUpdateHeader;

    public RegisteredKey(byte[] privateKey, long keyId, WebUpdateHeader webUpdateHeader) {
        this.privateKey = privateKey;
        this.keyId = keyId;
        this.webUpdateHeader = webUpdateHeader;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public long getKeyId() {
        return keyId;
    }

    @Override
    public String toString() {
        // Yields, for example, keyId_42_ followed by the header's text, with the private key left
        // out; Guava's Joiner rejects a null header.
        return Joiner.on("_").join("keyId", keyId, webUpdateHeader);
    }

    /**
     * The three timing getters delegate to the header, so they need it to be non-null.
     */
    @Override
    public long getUpdateFrequencySeconds() {
        return webUpdateHeader.getUpdateFrequencySeconds();
    }

    @Override
    public long getLastRefreshTimeEpochSecond() {
        return webUpdateHeader.getLastRefreshTimeEpochSecond();
    }

    @Override
    public long getExpirationTimeEpochSecond() {
        return webUpdateHeader.getExpirationTimeEpochSecond();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegisteredKey)) return false;

        RegisteredKey that = (RegisteredKey) o;

        if (keyId != that.keyId) return false;
        // Arrays.equals compares contents; array equals would only compare references.
        if (privateKey != null ? !Arrays.equals(that.privateKey, privateKey) : that.privateKey != null)
            return false;
        return webUpdateHeader != null ? webUpdateHeader.equals(that.webUpdateHeader) : that.webUpdateHeader == null;
    }

    @Override
    public int hashCode() {
        int result = privateKey != null ? Arrays.hashCode(privateKey) : 0;
        // Folds the 64-bit id into an int by xoring its halves: id 0x100000005 gives 5 xor 1,
        // which is 4.
        result = 31 * result + (int) (keyId ^ (keyId >>> 32));
        result = 31 * result + (webUpdateHeader != null ? webUpdateHeader.hashCode() : 0);
        return result;
    }

    /**
     * Key metadata without the private key material.
     */
    public static class RegisteredKeyMetadata implements HasWebUpdateInfo {

        private long updateFrequencySeconds;
        private long lastRefreshTimeEpochSecond;
        private long expirationTimeEpochSecond;
        private long keyId;

        /**
         * Leaves every field at zero until the setters fill it.
         */
        public RegisteredKeyMetadata() {
        }

        public RegisteredKeyMetadata(long keyId, long expirationTimeEpochSecond, long updateFrequencySeconds, long lastRefreshTimeEpochSecond) {
            this.expirationTimeEpochSecond = expirationTimeEpochSecond;
            this.keyId = keyId;
            this.lastRefreshTimeEpochSecond = lastRefreshTimeEpochSecond;
            this.updateFrequencySeconds = updateFrequencySeconds;
        }

        public RegisteredKeyMetadata(RegisteredKey registeredKey) {
            // The argument order is keyId, expiration, update frequency, last refresh, which
            // differs from the field order; swapped longs would still compile.
            this(registeredKey.keyId, registeredKey.getExpirationTimeEpochSecond(), registeredKey.getUpdateFrequencySeconds(), registeredKey.getLastRefreshTimeEpochSecond());
        }

        @Override
        public long getExpirationTimeEpochSecond() {
            return expirationTimeEpochSecond;
        }

        public void setExpirationTimeEpochSecond(long expirationTimeEpochSecond) {
            this.expirationTimeEpochSecond = expirationTimeEpochSecond;
        }

        public long getKeyId() {
            return keyId;
        }

        public void setKeyId(long keyId) {
            this.keyId = keyId;
        }

        @Override
        public long getLastRefreshTimeEpochSecond() {
            return lastRefreshTimeEpochSecond;
        }

        public void setLastRefreshTimeEpochSecond(long lastRefreshTimeEpochSecond) {
            this.lastRefreshTimeEpochSecond = lastRefreshTimeEpochSecond;
        }

        @Override
        public long getUpdateFrequencySeconds() {
            return updateFrequencySeconds;
        }

        public void setUpdateFrequencySeconds(long updateFrequencySeconds) {
            this.updateFrequencySeconds = updateFrequencySeconds;
        }
    }

}
