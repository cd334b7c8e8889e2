/*
 * Wraps a URL string as a parcelable key; matching is exact string equality, and the URL is the
 * only state written to the parcel and read back from it.
 */
package com.amazon.mobile.mash.navigate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key of a fragment pushed for a URL; it matches another UrlMatcher of the same URL. A
 * {@link FragmentStack} also takes the URL as a bookmark of the fragment.
 */
public class UrlMatcher implements FragmentKey {
    private final String mUrl;

    public UrlMatcher(final String url) {
        mUrl = url;
    }

    @Override
    public boolean matches(final FragmentKey key) {
        // A null URL never matches, not even another null URL, and keys of other FragmentKey types
        // never match.
        return key instanceof UrlMatcher && mUrl != null && mUrl.equals(((UrlMatcher) key).mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mUrl);
    }

    public static final Parcelable.Creator<UrlMatcher> CREATOR = new Parcelable.Creator<UrlMatcher>() {
        @Override
        public UrlMatcher createFromParcel(final Parcel source) {
            // Reads back the one string that writeToParcel wrote, so a null URL survives the round
            // trip as null.
            return new UrlMatcher(source.readString());
        }

        @Override
        public UrlMatcher[] newArray(final int size) {
            return new UrlMatcher[size];
        }
    };
}
