/*
 * Ties a fragment to its key, its entering transition and a child stack that the fragment's
 * handler fills; getHandler casts the fragment, so every fragment stored here must implement
 * FragmentStateHandler.
 */
package com.amazon.mobile.mash.navigate;

import androidx.fragment.app.Fragment;

import com.amazon.mobile.mash.transition.Transition;

/**
 * One fragment on a {@link FragmentStack}: its key, the transition it entered with, and a child
 * stack holding one state per page of its history.
 */
public class FragmentStackItem {
    private final FragmentKey mKey;
    private final Fragment mFragment;
    private final Transition mTransition;
    /**
     * Created empty with the item; only the handler's flush fills it.
     */
    private final NavigationStack<WebViewNavigationState> mChildStack =
            new NavigationStack<WebViewNavigationState>();

    FragmentStackItem(final FragmentKey key, final Fragment fragment, final Transition transition) {
        mKey = key;
        mFragment = fragment;
        mTransition = transition;
    }

    public NavigationStack<WebViewNavigationState> getChildStack() {
        return mChildStack;
    }

    /** Lets the handler bring the child stack in line with its history. */
    public void update(final FragmentStateHandler handler) {
        handler.flush(this);
    }

    FragmentKey getKey() {
        return mKey;
    }

    Fragment getFragment() {
        return mFragment;
    }

    FragmentStateHandler getHandler() {
        return (FragmentStateHandler) mFragment;
    }

    Transition getTransition() {
        return mTransition;
    }

    /** @return the number of pages of this item's history, at least one */
    int pageCount() {
        // Each call first has the handler flush its history into the child stack, so the count is
        // current; a handler that has stored no state still counts as one page.
        update(getHandler());
        return Math.max(1, mChildStack.size());
    }
}
