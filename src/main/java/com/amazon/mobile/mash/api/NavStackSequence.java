package com.amazon.mobile.mash.api;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sequence of navigation operations to be executed in order.
 * 
 */
public class NavStackSequence implements Parcelable {
    private final JSONArray mSequence;

    private int mPosition;

    /**
     * @param sequence the JSONArray sequence of element objects which have keys: an 'op' key which
     *            represents the 'operation' to perform
     */
    public NavStackSequence(final JSONArray sequence) {
        // Starts at -1 so the first nextElement call returns index 0.
        this(sequence, -1);
    }

    private NavStackSequence(final JSONArray sequence, final int position) {
        mSequence = sequence;

        mPosition = position;
    }

    /**
     * 
     * @return next element to process, or <code>null</code> if there are no more objects in this
     *         sequence
     */
    public JSONObject nextElement() throws JSONException {
        // mPosition is advanced only when an element remains, so once the sequence is used up
        // position() stays at size() - 1.
        if (position() < size() - 1) {
            return mSequence.getJSONObject(++mPosition);
        }

        return null;
    }

    /**
     * @return the current position, or -1 if no elements have been processed yet.
     */
    public int position() {
        return mPosition;
    }

    /** @return the number of elements in this sequence */
    public int size() {
        return mSequence.length();
    }

    public static final Creator<NavStackSequence> CREATOR = new Creator<NavStackSequence>() {
        @Override
        public NavStackSequence createFromParcel(final Parcel source) {
            try {
                // The order of reads must match writeToParcel: the JSON text first, then the
                // position.
                return new NavStackSequence(new JSONArray(source.readString()), source.readInt());

            } catch (final JSONException exception) {
                // A corrupted JSON string turns into BadParcelableException, since
                // createFromParcel cannot throw checked exceptions.
                throw new BadParcelableException(exception);
            }
        }

        @Override
        public NavStackSequence[] newArray(final int size) {
            return new NavStackSequence[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mSequence.toString());
        // The position travels with the sequence so a restored copy resumes where the original
        // stopped.
        dest.writeInt(mPosition);
    }
}
