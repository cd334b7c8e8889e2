/*
 * Holds the Android Context, thread count and storage cap MLS runs with, and derives from the
 * Context a storage directory and whether the app is debuggable. The nested Builder requires a
 * non-null Context and starts with 4 threads and 2 MB. Either number can be replaced, and build()
 * creates the instance. Equality and hash code use only the Context and the two numbers, since the
 * directory and the debug flag come from the Context.
 */
package com.amazon.mls.core.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public final class RunSettings {
    private static final String MLS_DIR_NAME = "mls";

    private final Integer numberOfThreads;
    private final Long maxStorageSizeBytes;

    /**
     * Both values are computed once in the constructor and kept in final fields.
     */
    private final File mlsFilesDir;
    private final boolean isDebugBuild;
    private final Context context;

    private RunSettings(final Context context,
                        final Integer numberOfThreads,
                        final Long maxStorageSizeBytes){
        this.context = context;
        this.numberOfThreads = numberOfThreads;
        this.maxStorageSizeBytes = maxStorageSizeBytes;
        // the target folder where the data will be saved
        this.mlsFilesDir = new File(context.getFilesDir(), MLS_DIR_NAME);
        this.isDebugBuild = isDebug(context);
    }

    /**
     * Unboxes the stored Integer; the Builder always supplies a value, so it is never null here.
     */
    public int getNumberOfThreads() {
        return numberOfThreads;
    }

    public long getMaxStorageSizeBytes() {
        return maxStorageSizeBytes;
    }

    public Context getContext() {
        return context;
    }

    public File getMlsDir() {
        return mlsFilesDir;
    }

    public boolean isDebugBuild() {
        return isDebugBuild;
    }

    /**
     * Returns true for Beta builds.
     */
    public boolean isBetaBuild() {
        // Exact, case-sensitive match of the application's package name against one fixed value.
        return "com.amazon.mShop.android.beta".equals(context.getPackageName());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RunSettings that = (RunSettings) o;

        if (!numberOfThreads.equals(that.numberOfThreads)) return false;
        if (!maxStorageSizeBytes.equals(that.maxStorageSizeBytes)) return false;
        return context.equals(that.context);
    }

    @Override
    public int hashCode() {
        int result = numberOfThreads.hashCode();
        result = 31 * result + maxStorageSizeBytes.hashCode();
        result = 31 * result + context.hashCode();
        return result;
    }

    private boolean isDebug(final Context context) {
        // Nonzero when the manifest marks the app debuggable; MlsConfig.setRunSettings and Region
        // use this flag to choose between throwing and logging.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static class Builder {
        private Context context;
        private Integer numberOfThreads;
        private Long maxStorageSizeBytes;

        public Builder(final Context context) {
            // Defaults are 4 threads and 2 * 1024 * 1024 = 2,097,152 bytes; the with* methods
            // store new values without range checks.
            this.numberOfThreads = 4;
            this.maxStorageSizeBytes = 2 * 1024 * 1024L; // 2MB
            // Throws before build() can be reached, so every RunSettings holds a non-null Context
            // for the constructor's getFilesDir() call.
            if (context == null) {
                throw new IllegalArgumentException("MLS loggers need a valid Android context! We received null");
            }
            this.context = context;
        }

        public RunSettings build() {
            return new RunSettings(context, numberOfThreads, maxStorageSizeBytes);
        }

        public Builder withNumberOfThreads(int numberOfThreads) {
            this.numberOfThreads = numberOfThreads;
            return this;
        }

        public Builder withMaxStorageSizeBytes(long maxStorageSize) {
            this.maxStorageSizeBytes = maxStorageSize;
            return this;
        }
    }
}
