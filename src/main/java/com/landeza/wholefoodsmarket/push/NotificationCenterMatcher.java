/*
 * Navigation key for the notification center screen. It matches any other key of the same class
 * and carries no data, so all instances are interchangeable.
 */
package com.landeza.wholefoodsmarket.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.mobile.mash.navigate.FragmentKey;

public class NotificationCenterMatcher implements FragmentKey {

    public static final Parcelable.Creator<NotificationCenterMatcher> CREATOR = new Parcelable.Creator<NotificationCenterMatcher>() {
        @Override
        public NotificationCenterMatcher createFromParcel(final Parcel in) {
            // Nothing is read from the parcel because writeToParcel writes nothing; a fresh
            // instance equals the one that was written.
            return new NotificationCenterMatcher();
        }

        @Override
        public NotificationCenterMatcher[] newArray(final int size) {
            return new NotificationCenterMatcher[size];
        }
    };

    @Override
    public boolean matches(final FragmentKey key) {
        return key != null && key instanceof NotificationCenterMatcher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
