/*
 * Holds the base URL template, whose two %s slots RetrofitFactory fills with the application id
 * and then the environment, plus header names and an error string.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit;

public class RetrofitConstants {
    static final String BASE_URL = "https://%s.%s.bundlestore.a2z.com";

    public class HeaderConstants {
        public static final String BUCKET = "bucket";
        static final String ACCEPT_ENCODING = "Accept-Encoding";
        static final String CONTENT_ENCODING = "content-encoding";
        static final String GZIP = "gzip";
    }

    public class ApiStatusAndMessage {
        static final String ERROR = "error";
    }
}
