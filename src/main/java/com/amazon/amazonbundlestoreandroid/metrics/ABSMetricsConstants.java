/*
 * Holds the fixed strings used by the metrics code, grouped into non-instantiable nested classes
 * for event names, failure types, entry keys and component names. The string values are what reach
 * the metrics backend, so changing one renames the reported event or field.
 */
package com.amazon.amazonbundlestoreandroid.metrics;

public final class ABSMetricsConstants {
    private ABSMetricsConstants() {

    }

    /**
     * MetricsEventCreator picks between the two successful names and uses FAILURE for every
     * failure event.
     */
    public final class EventNames {
        private EventNames() {
        }

        public static final String FAILURE = "updateFailed";
        public static final String UPDATE_SUCCESSFUL = "updateSuccessful";
        public static final String ROLLBACK_SUCCESSFUL = "rollbackSuccessful";
        public static final String ROLLBACK_FAILURE = "rollbackFailure";
    }

    /**
     * The errorType given to a failure event is stored under TYPE and shown as errorType in the
     * component label.
     */
    public final class FailureType {
        private FailureType() {
        }

        public static final String BUNDLE_CONSTRUCTION_FAILURE = "bundleConstruction";
        public static final String BUNDLE_DOWNLOAD = "bundleDownload";
        public static final String CERT_DOWNLOAD = "certDownload";
        public static final String UNZIP_FAILURE = "diffUnzip";
        public static final String PERMANENT_BUNDLE_SAVE_FAILURE = "permanentlyFailedBundleLoad";
        public static final String CERT_LOADING = "certLoading";
        public static final String IO_OPERATION_CERT = "ioOperationCert";
        public static final String IO_OPERATION_BUNDLE = "ioOperationBundle";
        public static final String IO_OPERATION_SIGN_VERIFICATION = "ioOperationSignVerification";
        public static final String SIGNATURE = "signature";
        public static final String METADATA_RESPONSE = "metadataResponse";
    }

    public final class EventConstants {
        /**
         * DCMMetricsConnector adds EVENT_NAME and EVENT_TIMESTAMP to each event it records.
         */
        public static final String EVENT_NAME = "EventName";
        public static final String EVENT_TIMESTAMP = "EventTimestamp";

        public static final String SOURCE = "Source";

        /**
         * APP_ID, ENV_ID, BUNDLE_ID and BUNDLE_VERSION are read back from the custom entries by
         * ABSMetricsEvent.getComponentName, so whatever fills those entries must use these exact
         * keys.
         */
        public static final String APP_ID = "AppId";
        public static final String ENV_ID = "EnvId";
        public static final String BUCKET = "Bucket";
        public static final String BUNDLE_ID = "BundleId";
        public static final String BUNDLE_VERSION = "BundleVersion";
        public static final String APP_VERSION = "AppVersion";
        public static final String DEVICE_ID = "DeviceId";
        public static final String PLATFORM = "Platform";
        public static final String OS_VERSION = "OsVersion";
        public static final String CONNECTION_TYPE = "ConnectionType";
        public static final String MESSAGE = "Message";

        // Failure
        public static final String TYPE = "Type";
        /**
         * TYPE and ERROR_MESSAGE are also read by getComponentName, which adds both only when TYPE
         * has a value.
         */
        public static final String ERROR_MESSAGE = "ErrorMessage";
        public static final String ERROR_RESPONSE_CODE = "ErrorResponseCode";
        /**
         * COUNT and NO_OF_RETRIES go into counter maps, TIME and DOWNLOAD_TIME into timer maps.
         */
        public static final String COUNT = "Count";
        public static final String TIME = "Time";
        public static final String DOWNLOAD_TIME = "DownloadTime";
        public static final String NO_OF_RETRIES = "NoOfRetries";

        private EventConstants() {

        }

    }

    public final class DCMComponentNames {
        public static final String UPDATER = "Updater";
    }

}
