/*
 * A FragmentKey whose identity is its error message string alone: matches() compares messages, and
 * the Parcelable methods write that one string and rebuild a new ErrorMatcher from it.
 */
package com.landeza.wholefoodsmarket.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.mobile.mash.navigate.FragmentKey;

public class ErrorMatcher implements FragmentKey {
    private final String errorMessage;

    public ErrorMatcher(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean matches(FragmentKey key) {
        // A null errorMessage on this instance matches only another null errorMessage.
        if (key == null || !(key instanceof ErrorMatcher))
            return false;
        String message = ((ErrorMatcher) key).getErrorMessage();
        // Keys of any other type are rejected before the cast. Matching uses equals, so it is
        // case-sensitive: "Timeout" matches "Timeout" but not "timeout".
        return errorMessage == null ? message == null : errorMessage.equals(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back by CREATOR.createFromParcel
        dest.writeString(errorMessage);
    }

    public static final Parcelable.Creator<ErrorMatcher> CREATOR =
            new Parcelable.Creator<ErrorMatcher>() {

        @Override
        public ErrorMatcher createFromParcel(Parcel source) {
            // Parcel.readString returns what writeString stored, so a null message comes back as
            // null and still matches only null.
            return new ErrorMatcher(source.readString());
        }

        @Override
        public ErrorMatcher[] newArray(int size) {
            return new ErrorMatcher[size];
        }
    };
}
