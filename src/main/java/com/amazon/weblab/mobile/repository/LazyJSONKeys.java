/*
 * Precomputes each backup key as UTF-8 bytes wrapped in double quotes, along with single-byte
 * markers for quotes, brackets, braces, the first letters of true and false, and the bounds of the
 * digits. With these, a parser can match raw bytes without first decoding them to strings.
 */
package com.amazon.weblab.mobile.repository;

import java.nio.charset.Charset;

/**
 * The bytes the lazy parser looks for in a backup written by {@link FileStorage}: its keys with
 * their quotes (see {@link FileStorageJSONParser}) and the JSON delimiters.
 */
public final class LazyJSONKeys {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    static final byte[] APP_VERSION = key("app_version");
    static final byte[] SESSION_ID = key("session_id");
    static final byte[] MARKETPLACE_ID = key("marketplace_id");
    static final byte[] TREATMENT_ASSIGNMENTS = key("treatment_assignments");
    static final byte[] WEBLAB = key("weblab");
    public static final byte[] TREATMENT = key("treatment");
    public static final byte[] CAN_TRIGGER = key("can_trigger");
    public static final byte[] DATE_MODIFIED = key("date_modified");
    public static final byte[] IS_LOCKED = key("is_locked");
    public static final byte[] SUGGESTED_EXPIRATION = key("suggested_expiration");
    public static final byte[] VERSION = key("version");
    public static final byte[] KEEP_IN_CACHE = key("keep_in_cache_date_in_millis");

    static final byte QUOTE = '"';
    static final byte LEFT_BRACKET = '[';
    static final byte RIGHT_BRACKET = ']';
    static final byte LEFT_CURLY_BRACKET = '{';
    static final byte RIGHT_CURLY_BRACKET = '}';
    /**
     * Only the first byte of each literal is kept, which is enough to tell true from false.
     */
    static final byte TRUE_PREFIX = 't';
    static final byte FALSE_PREFIX = 'f';
    /**
     * A byte b with ZERO <= b <= NINE is an ASCII digit.
     */
    static final byte ZERO = '0';
    static final byte NINE = '9';

    private LazyJSONKeys() {
    }

    private static byte[] key(final String name) {
        // For example, key("version") yields nine bytes, the seven letters between two quote
        // bytes, so it can't match a longer key that merely contains those letters.
        return ('"' + name + '"').getBytes(UTF8_CHARSET);
    }
}
