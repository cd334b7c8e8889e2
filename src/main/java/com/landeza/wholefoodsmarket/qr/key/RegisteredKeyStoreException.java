/*
 * Checked exception declared by the key saving and scan-code paths, carrying either a message with
 * a cause or nothing.
 */
package com.landeza.wholefoodsmarket.qr.key;

public class RegisteredKeyStoreException extends Exception {
    public RegisteredKeyStoreException(String message, Throwable t) {
        super(message, t);
    }

    public RegisteredKeyStoreException() {
        super();
    }
}
