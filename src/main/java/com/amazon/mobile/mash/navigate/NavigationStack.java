/*
 * Keeps items in a list whose last entry is the top; depth counts down from there, so peek(0) is
 * the top and peek(size() - 1) is the bottom.
 */
package com.amazon.mobile.mash.navigate;

import java.util.ArrayList;
import java.util.List;

/**
 * A last-in, first-out stack of navigation states.
 *
 * @param <T> the state type
 */
public class NavigationStack<T> {
    private final List<T> mItems = new ArrayList<T>();

    public void push(final T item) {
        mItems.add(item);
    }

    /**
     * Removes the top count items, or all of them if there are fewer.
     */
    public void pop(final int count) {
        // A count larger than the size empties the stack without error; a zero or negative count
        // removes nothing.
        for (int i = 0; i < count && !mItems.isEmpty(); i++) {
            mItems.remove(mItems.size() - 1);
        }
    }

    /** @return the top item, or null if the stack is empty */
    public T peek() {
        return peek(0);
    }

    /** @return the item depth places below the top, or null if there is none */
    public T peek(final int depth) {
        final int index = mItems.size() - 1 - depth;
        // A negative depth, or one past the bottom, gives null instead of throwing.
        return index >= 0 && depth >= 0 ? mItems.get(index) : null;
    }

    public int size() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void clear() {
        mItems.clear();
    }
}
