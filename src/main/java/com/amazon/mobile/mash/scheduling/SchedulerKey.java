/*
 * Immutable holder of a Uri; the constructor refuses null, so getUri never returns null. It has no
 * equals or hashCode, so two keys are equal only when they are the same object.
 */
package com.amazon.mobile.mash.scheduling;

import android.net.Uri;

/**
 * Names a main-document connection made ahead of the web view's own request, so the web view can
 * claim it when it asks for that document.
 */
public final class SchedulerKey {
    private final Uri mUri;

    public SchedulerKey(final Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
