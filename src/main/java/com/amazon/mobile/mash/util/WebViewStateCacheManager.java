package com.amazon.mobile.mash.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.amazon.mobile.mash.MASHApplication;
import com.amazon.mobile.mash.MASHApplicationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps saved web view states on disk, one file per fragment id, so a large state does not have to
 * travel in the activity's saved instance state.
 */
public final class WebViewStateCacheManager {
    private static final String DIRECTORY = "mash_webview_state";
    private static WebViewStateCacheManager sInstance;

    private final File mDirectory;

    private WebViewStateCacheManager(final File directory) {
        mDirectory = directory;
    }

    /**
     * @return the cache in the MASH application's cache directory, or null before a MASH
     *         application is set
     * @throws IOException if the cache directory cannot be made
     */
    public static synchronized WebViewStateCacheManager getInstance() throws IOException {
        if (sInstance == null) {
            final MASHApplication application = MASHApplicationFactory.getInstance();
            if (application == null) {
                return null;
            }
            final Context context = application.getApplicationContext();
            final File directory = new File(context.getCacheDir(), DIRECTORY);
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot make " + directory);
            }
            sInstance = new WebViewStateCacheManager(directory);
        }
        return sInstance;
    }

    public void put(final String id, final Bundle state) throws IOException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(state);
            final OutputStream out = new FileOutputStream(new File(mDirectory, id));
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @return the state saved under the id, or null if there is none
     */
    public Bundle get(final String id) throws IOException {
        final File file = new File(mDirectory, id);
        if (!file.isFile()) {
            return null;
        }
        final byte[] data = new byte[(int) file.length()];
        final InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                final int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    throw new IOException("Truncated state file " + file);
                }
                read += count;
            }
        } finally {
            in.close();
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(WebViewStateCacheManager.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
