/*
 * Stores a page's exiting transition and an optional bookmark that can change after construction.
 * The static findBookmark searches a child stack from the top down, and FragmentStack adds the
 * result to the pages above to turn a bookmark into a number of back steps.
 */
package com.amazon.mobile.mash.navigate;

import com.amazon.mobile.mash.transition.TransitionType;

/**
 * One page in the history of a fragment on the stack: how it leaves when going back, and the
 * bookmark the page set on it.
 */
public class WebViewNavigationState {
    private final TransitionType mExitingTransitionType;
    private String mBookmark;

    /** A page that enters and leaves the same way. */
    public WebViewNavigationState(final TransitionType transitionType) {
        this(transitionType, transitionType);
    }

    /**
     * @param entering how the page entered; going back needs only how it leaves
     * @param exiting how the page leaves
     */
    public WebViewNavigationState(final TransitionType entering, final TransitionType exiting) {
        mExitingTransitionType = exiting;
    }

    public TransitionType getExitingTransitionType() {
        return mExitingTransitionType;
    }

    public void setBookmark(final String bookmark) {
        mBookmark = bookmark;
    }

    /**
     * @return how many steps back from the top of the stack the page with the bookmark is (0 for
     *         the top page), or -1 if no page has it
     */
    public static int findBookmark(final NavigationStack<WebViewNavigationState> stack,
            final String bookmark) {
        // The page nearest the top wins when several pages share a bookmark. Example: bottom to
        // top [a, b, a] gives 0 for "a". A null bookmark never matches, because pages without a
        // bookmark are skipped.
        for (int depth = 0; depth < stack.size(); depth++) {
            final String found = stack.peek(depth).mBookmark;
            if (found != null && found.equals(bookmark)) {
                return depth;
            }
        }
        return -1;
    }
}
