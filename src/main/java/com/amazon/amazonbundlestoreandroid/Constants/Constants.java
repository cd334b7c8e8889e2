/*
 * Groups string constants in nested classes: log tags, bundle file and folder names, and intent
 * strings. ASSETS_BUNDLE_FILEPATH is built from ASSETS_PREFIX, so changing the prefix changes
 * both.
 */
package com.amazon.amazonbundlestoreandroid.Constants;

public class Constants {
    public class Tags {
        public static final String DEFAULT = "AmazonBundleStore";
        public static final String UPDATER = "ABSUpdater";
    }

    public class BundleConstants {
        public static final String ASSETS_PREFIX = "assets://";
        public static final String ASSETS_BUNDLE_FILEPATH = ASSETS_PREFIX + "index.android.bundle";
        public static final String DEFAULT_BUNDLE_ID = "DefaultBundle";
        public static final String OFFLINE_BUILD_VERSION = "Offline Bundle";

        /**
         * Folder and file names for the stored bundle and certificate; the stored bundle file name
         * is the same as the one in the assets path.
         */
        public static final String ABS_STORED_JS_FOLDER = "JSCode";
        public static final String ABS_STORED_JS_FILENAME = "index.android.bundle";
        public static final String ABS_STORED_CERT_FOLDER = "PublicCertificate";
        public static final String ABS_STORED_CERT_FILENAME = "publicCertificate.pem";
    }

    public class IntentStrings {
        public static final String ABS_BUNDLE_UPDATED = "ABS_BUNDLE_UPDATED";
        public static final String ABS_BUNDLE_VERSION = "absBundleVersion";
        public static final String ABS_MANDATORY = "absMandatory";
    }
}
