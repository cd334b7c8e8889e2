/*
 * Holds one page request (target URI, HTTP method and optional body), built through the Builder or
 * by ParseState, and replays it into a web view through loadInto. The fields are fixed once
 * constructed. It is Parcelable so it can travel in bundles, which needs writeToParcel and the
 * CREATOR to handle the three fields in the same order.
 */
package com.amazon.mobile.mash.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.mobile.mash.MASHWebView;

/**
 * A page to load: its URI, the HTTP method and, for a POST, the body.
 */
public final class NavigationParameters implements Parcelable {
    private final Uri mTargetUri;
    private final String mMethod;
    /**
     * Read only by loadInto when the method is POST; may be null.
     */
    private final byte[] mPostData;

    private NavigationParameters(final Uri targetUri, final String method, final byte[] postData) {
        mTargetUri = targetUri;
        mMethod = method;
        mPostData = postData;
    }

    /** @return parameters that GET the URL */
    public static NavigationParameters get(final String url) {
        // Uri.parse does not validate, so a malformed URL still yields parameters; the method
        // stays GET and the body null.
        return Builder.withUri(Uri.parse(url)).build();
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    /** @return "GET" or "POST" */
    public String getMethod() {
        return mMethod;
    }

    /** Loads the page into the web view, posting the body for a POST. */
    public void loadInto(final MASHWebView webView) {
        // The comparison ignores case, so "post" also posts; any other method, including null,
        // falls back to a plain load that drops the body.
        if ("POST".equalsIgnoreCase(mMethod)) {
            // A POST with no body sends an empty array rather than null.
            webView.postUrl(mTargetUri.toString(), mPostData == null ? new byte[0] : mPostData);
        } else {
            webView.loadUrl(mTargetUri.toString());
        }
    }

    @Override
    public String toString() {
        return mMethod + " " + mTargetUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here must match createFromParcel: URI, then method, then body.
        dest.writeParcelable(mTargetUri, flags);
        dest.writeString(mMethod);
        dest.writeByteArray(mPostData);
    }

    public static final Creator<NavigationParameters> CREATOR = new Creator<NavigationParameters>() {
        @Override
        public NavigationParameters createFromParcel(final Parcel source) {
            // Reads in the same order writeToParcel wrote; createByteArray gives back null when
            // null was written, so a missing body survives the round trip.
            return new NavigationParameters(
                    source.<Uri>readParcelable(Uri.class.getClassLoader()),
                    source.readString(),
                    source.createByteArray());
        }

        @Override
        public NavigationParameters[] newArray(final int size) {
            return new NavigationParameters[size];
        }
    };

    /** Builds navigation parameters; the method is GET unless set. */
    public static final class Builder {
        private final Uri mUri;
        private String mMethod = "GET";
        private byte[] mPostData;

        private Builder(final Uri uri) {
            mUri = uri;
        }

        public static Builder withUri(final Uri uri) {
            return new Builder(uri);
        }

        public Builder withMethod(final String method) {
            mMethod = method;
            return this;
        }

        public Builder withPostData(final byte[] postData) {
            mPostData = postData;
            return this;
        }

        public NavigationParameters build() {
            return new NavigationParameters(mUri, mMethod, mPostData);
        }
    }
}
