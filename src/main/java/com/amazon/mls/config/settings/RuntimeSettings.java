/*
 * Holds the configuration MLS needs at run time: a required application id and Android Context,
 * plus a thread count, a storage cap, an endpoint region and stage, and a debug flag. Instances
 * come only from the nested Builder. Its constructor rejects a null or empty id and a null
 * Context, and fills every optional value with its default. Each with* method overwrites one value
 * and returns the same builder for chaining, and build() copies the current values into a new
 * object whose fields are final.
 */
package com.amazon.mls.config.settings;

import android.content.Context;

import com.amazon.mls.core.util.Strings;

import java.util.Locale;

/**
 * The settings required to configure MLS in runtime.
 */
public class RuntimeSettings {
        // mandatory settings
        private final String applicationId;
        /**
         * Required; the Builder constructor throws before this could be null.
         */
        private final Context androidContext;
        // optional settings
        private final int numberOfThreads;
        private final long maxStorageSizeBytes;
        private final EndpointRegion endpointRegion;
        private final EndpointStage endpointStage;
        private final boolean isDebug;

        /**
         * Private so that all validation happens in the Builder; the arguments are stored
         * unchanged.
         */
        private RuntimeSettings(String applicationId, Context context, int numberOfThreads,
                                long maxStorageSizeBytes, EndpointRegion endpointRegion,
                                EndpointStage endpointStage, boolean isDebug) {
            this.applicationId = applicationId;
            this.androidContext = context;
            this.numberOfThreads = numberOfThreads;
            this.maxStorageSizeBytes = maxStorageSizeBytes;
            this.endpointRegion = endpointRegion;
            this.endpointStage = endpointStage;
            this.isDebug = isDebug;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public Context getAndroidContext() {
            return androidContext;
        }

        public int getNumberOfThreads() {
            return numberOfThreads;
        }

        public long getMaxStorageSizeBytes() {
            return maxStorageSizeBytes;
        }

        public EndpointRegion getEndpoint() {
            return endpointRegion;
        }

        public EndpointStage getEndpointStage() {
            return endpointStage;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public static class Builder {
            /**
             * The default of 3 lies inside the accepted 2..10 range, so a builder that never calls
             * withNumberOfThreads still yields a value that withNumberOfThreads would accept.
             */
            private static final int DEFAULT_NUMBER_OF_THREADS = 3; // concurrent threads allowed
            private static final int MIN_CONCURRENCY = 2;
            private static final int MAX_CONCURRENCY = 10;
            /**
             * 2 * 1024 * 1024 = 2,097,152 bytes and 20 * 1024 * 1024 = 20,971,520 bytes; both
             * products fit in an int before widening to long.
             */
            private static final long MIN_STORAGE_SIZE_BYTES = 2 * 1024 * 1024; // 2MB
            private static final long MAX_STORAGE_SIZE_BYTES = 20 * 1024 * 1024; // 20MB

            // optional settings
            public static final long DEFAULT_MAX_STORAGE_BYTES = 2 * 1024 * 1024; // 2MB
            public static final boolean DEFAULT_IS_DEBUG = false;
            public static final EndpointRegion DEFAULT_ENDPOINT_REGION = EndpointRegion.NA;
            public static final EndpointStage DEFAULT_ENDPOINT_STAGE = EndpointStage.PROD;

            private String applicationId;
            private Context androidContext;
            private int numberOfThreads;
            private long maxStorageSizeBytes;
            private EndpointRegion endpointRegion;
            private EndpointStage endpointStage;
            private boolean isDebug;

            /**
             * Checks the two required values before any field is set, so an invalid id or Context
             * throws IllegalArgumentException and no builder is created.
             */
            public Builder(String applicationId, Context androidContext) {
                if (Strings.isNullOrEmpty(applicationId)) {
                    throw new IllegalArgumentException("MLS can't run with a null or empty " +
                            "ApplicationId. Please onboard with MLS and set a valid id. " +
                            "Uploads fail with an incorrect id.");
                }
                if (androidContext == null) {
                    throw new IllegalArgumentException("MLS can't run with a null Android " +
                            "Context.");
                }

                this.applicationId = applicationId;
                this.androidContext = androidContext;
                // Every optional value starts at its default, so build() returns a complete object
                // right after construction.
                this.numberOfThreads = DEFAULT_NUMBER_OF_THREADS;
                this.maxStorageSizeBytes = DEFAULT_MAX_STORAGE_BYTES;
                this.endpointRegion = DEFAULT_ENDPOINT_REGION;
                this.endpointStage = DEFAULT_ENDPOINT_STAGE;
                this.isDebug = DEFAULT_IS_DEBUG;
            }

            public Builder withNumberOfThreads(
                    int numBackgroundThreads) {
                // Both bounds are inclusive: 2 and 10 are accepted, while 1 and 11 throw; a
                // rejected call leaves the previous value in place.
                if (numBackgroundThreads < MIN_CONCURRENCY || numBackgroundThreads > MAX_CONCURRENCY) {
                    throw new IllegalArgumentException(
                            String.format(Locale.US, "The numberOfThreads value %d is outside of" +
                                    " the accepted interval: between %d and %d.",
                            numBackgroundThreads, MIN_CONCURRENCY, MAX_CONCURRENCY));
                }
                this.numberOfThreads = numBackgroundThreads;
                return this;
            }

            public Builder withMaxStorageSizeBytes(
                    long maxStorageSizeBytes) {
                // The range is inclusive: 2,097,152 (also the default) and 20,971,520 pass, while
                // 2,097,151 throws.
                if (maxStorageSizeBytes < MIN_STORAGE_SIZE_BYTES ||
                        maxStorageSizeBytes > MAX_STORAGE_SIZE_BYTES) {
                    throw new IllegalArgumentException(String.format(Locale.US, "The " +
                            "maxStorageSizeBytes value %d is outside of the accepted interval: " +
                            "between %d and %d.", maxStorageSizeBytes, MIN_STORAGE_SIZE_BYTES,
                            MAX_STORAGE_SIZE_BYTES));
                }
                this.maxStorageSizeBytes = maxStorageSizeBytes;
                return this;
            }

            /**
             * Region and stage are taken as given; only the thread count and the storage size are
             * range-checked.
             */
            public Builder withEndpointRegion(EndpointRegion endpointRegion) {
                this.endpointRegion = endpointRegion;
                return this;
            }

            public Builder withEndpointStage(EndpointStage endpointStage) {
                this.endpointStage = endpointStage;
                return this;
            }

            public Builder withIsDebug(boolean isDebug) {
                this.isDebug = isDebug;
                return this;
            }

            /**
             * Can be called more than once; each call returns a new object built from the
             * builder's values at that moment, so later with* calls don't change earlier results.
             */
            public RuntimeSettings build() {
                return new RuntimeSettings(applicationId, androidContext, numberOfThreads,
                        maxStorageSizeBytes, endpointRegion, endpointStage, isDebug);
            }
        }
    }
