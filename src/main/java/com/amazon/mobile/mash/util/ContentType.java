package com.amazon.mobile.mash.util;

import java.net.HttpURLConnection;

/**
 * The mime type and character encoding of a response, read from its Content-Type header, e.g.
 * "text/html; charset=UTF-8" gives "text/html" and "UTF-8".
 */
public final class ContentType {
    private static final String CHARSET = "charset=";

    private final String mMimeType;
    private final String mEncoding;

    public ContentType(final HttpURLConnection connection) {
        final String header = connection.getContentType();
        String mimeType = null;
        String encoding = null;
        if (header != null) {
            final String[] parts = header.split(";");
            mimeType = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                final String part = parts[i].trim();
                if (part.regionMatches(true, 0, CHARSET, 0, CHARSET.length())) {
                    encoding = part.substring(CHARSET.length()).replace("\"", "");
                }
            }
        }
        mMimeType = mimeType;
        mEncoding = encoding;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }
}
