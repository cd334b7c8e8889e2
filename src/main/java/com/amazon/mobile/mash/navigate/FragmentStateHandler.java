/*
 * Lists what the stack needs from each fragment on it: the stack hands each handler its item on
 * push or replace, counts its pages through flush, and calls goBack, gotoBookmark and clearHistory
 * on whichever handler is on top.
 */
package com.amazon.mobile.mash.navigate;

/**
 * A fragment that lives on a {@link FragmentStack} and keeps its own page history (a web view's
 * back list, or a single page for native fragments).
 */
public interface FragmentStateHandler {

    /** Gives the handler its item on the stack, whose child stack mirrors its history. */
    void setNavigationState(FragmentStackItem item);

    /** Brings the item's child stack in line with the handler's history: one state per page. */
    void flush(FragmentStackItem item);

    /** @return true if the handler can go back the number of steps within its own history */
    boolean canGoBack(int numberOfSteps);

    /**
     * FragmentStack calls this only with fewer steps than the handler's page count, after popping
     * the fragments above it.
     */
    void goBack(int numberOfSteps);

    /** @return false if the handler's history must be kept rather than thrown away */
    boolean canDestroy();

    /** @return true if the handler has no content yet */
    boolean isEmpty();

    /** Names the current page, so a later navigation can return to it. */
    void setBookmark(String bookmark);

    boolean canGotoBookmark(String bookmark);

    /**
     * The stack calls this only after canGotoBookmark returned true for the same bookmark.
     */
    void gotoBookmark(String bookmark);

    /**
     * The stack calls this on the top fragment after dropping the fragments beneath it.
     */
    void clearHistory();

    /** Asks the handler to keep its page see-through until the stack shows it. */
    void setNeedShowTransparentView(Boolean needShowTransparentView);
}
