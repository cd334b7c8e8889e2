package com.amazon.mobile.mash.navigate;

import android.os.Parcelable;

/**
 * Identifies a fragment pushed on a {@link FragmentStack}, so the stack can find it again.
 */
public interface FragmentKey extends Parcelable {

    /**
     * @return true if the key stands for the same fragment as this one
     */
    boolean matches(FragmentKey key);
}
