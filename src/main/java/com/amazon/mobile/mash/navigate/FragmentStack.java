/*
 * Keeps a list of items in step with the fragments added to an inner container through the
 * activity's FragmentManager. A push hides the current top fragment and adds the new one; a pop
 * removes fragments and shows the new top. Each change is one transaction committed with state
 * loss allowed, while the item list changes at once. Counting back steps asks every item for its
 * page count, which makes the handler flush its history first, so counts are always current.
 * FragmentStackTransaction records the navigations a plugin asks for and calls pushFragment,
 * goBack, replace and backToBookmark here on commit; setFragmentManager must be called before any
 * of them.
 */
package com.amazon.mobile.mash.navigate;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.mobile.mash.MASHWebFragment;
import com.amazon.mobile.mash.R;
import com.amazon.mobile.mash.api.MASHCordovaPlugin;
import com.amazon.mobile.mash.transition.Transition;
import com.amazon.mobile.mash.transition.TransitionType;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holding a stack of fragments, each a {@link FragmentStateHandler} with its own page
 * history. Going back walks the pages of the top fragment first, then pops it for the pages of
 * the one below. Fragments go into a container view inside the stack, so a fragment can find its
 * stack as its container's parent.
 */
public class FragmentStack extends FrameLayout implements Transition.Factory {
    /**
     * Bottom-first: the last entry is the top fragment, and every entry's fragment sits in
     * mContainer.
     */
    private final List<FragmentStackItem> mItems = new ArrayList<FragmentStackItem>();
    /**
     * All fragments are added to this inner frame, whose fixed id lets every transaction target
     * it.
     */
    private final FrameLayout mContainer;
    /**
     * Push pair, used when the incoming transition is SLIDE; read from style attributes, with the
     * built-in slides as defaults.
     */
    private final int mPushInAnimationResourceId;
    private final int mPushOutAnimationResourceId;
    /**
     * Pop pair, used when the item being popped entered with SLIDE and the caller asks for
     * animation.
     */
    private final int mPopInAnimationResourceId;
    private final int mPopOutAnimationResourceId;
    /**
     * Null until setFragmentManager is called; push, replace, popItems and clearHistory all
     * dereference it.
     */
    private FragmentManager mFragmentManager;
    /**
     * When false, create returns NONE for both sides, so pushes commit without custom animations
     * and TransitionManager skips its slide.
     */
    private boolean mTransitionAnimationEnabled = true;
    /**
     * True from a timed push until showWaitingPage runs; while true, dispatchTouchEvent takes
     * every touch away from the children.
     */
    private boolean mWaitingForPage;
    /**
     * One shared instance, so removeCallbacks can cancel a pending timeout from an earlier push.
     */
    private final Runnable mShowWaitingPage = new Runnable() {
        @Override
        public void run() {
            showWaitingPage();
        }
    };

    public FragmentStack(final Context context) {
        this(context, null);
    }

    public FragmentStack(final Context context, final AttributeSet attrs) {
        // Falls back to the theme's fragmentStackStyle attribute for defaults.
        this(context, attrs, R.attr.fragmentStackStyle);
    }

    public FragmentStack(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Reads the attributes from the XML first, then from the style that defStyle names.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FragmentStack,
                defStyle, 0);
        mPushInAnimationResourceId = a.getResourceId(R.styleable.FragmentStack_pushInAnimation,
                R.anim.smash_transition_push_in);
        mPushOutAnimationResourceId = a.getResourceId(R.styleable.FragmentStack_pushOutAnimation,
                R.anim.smash_transition_push_out);
        mPopInAnimationResourceId = a.getResourceId(R.styleable.FragmentStack_popInAnimation,
                R.anim.smash_transition_pop_in);
        mPopOutAnimationResourceId = a.getResourceId(R.styleable.FragmentStack_popOutAnimation,
                R.anim.smash_transition_pop_out);
        // The TypedArray is recycled only after all four ids are read.
        a.recycle();
        mContainer = new FrameLayout(context);
        mContainer.setId(R.id.fragment_stack_container);
        // The container fills the stack, so every fragment is laid out at full size.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the manager of the activity that hosts this stack; needed before any push. */
    public void setFragmentManager(final FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public boolean isTransitionAnimationEnabled() {
        return mTransitionAnimationEnabled;
    }

    public void setTransitionAnimationEnabled(final boolean enabled) {
        mTransitionAnimationEnabled = enabled;
    }

    public int getPushInAnimationResourceId() {
        return mPushInAnimationResourceId;
    }

    public int getPushOutAnimationResourceId() {
        return mPushOutAnimationResourceId;
    }

    public int getPopInAnimationResourceId() {
        return mPopInAnimationResourceId;
    }

    public int getPopOutAnimationResourceId() {
        return mPopOutAnimationResourceId;
    }

    /**
     * Settles undefined transitions: a slide while animations are on, none otherwise.
     */
    @Override
    public Transition create(final TransitionType incoming, final TransitionType outgoing) {
        if (!mTransitionAnimationEnabled) {
            return new Transition(TransitionType.NONE, TransitionType.NONE);
        }
        // Example: with animations on, create(UNDEFINED, NONE) gives (SLIDE, NONE); with them off,
        // any pair gives (NONE, NONE).
        return new Transition(incoming == TransitionType.UNDEFINED ? TransitionType.SLIDE : incoming,
                outgoing == TransitionType.UNDEFINED ? TransitionType.SLIDE : outgoing);
    }

    /** Starts recording navigations that a plugin asks for; they run on commit. */
    public FragmentStackTransaction beginTransaction(final MASHCordovaPlugin plugin) {
        return new FragmentStackTransaction(this, plugin);
    }

    /** Pushes the handler, which must be a fragment, on top of the stack. */
    public void pushFragment(final FragmentStateHandler handler) {
        // Pushed with no key, so findBookmark can reach this fragment only through bookmarks set
        // on its pages.
        push(null, handler, create(TransitionType.UNDEFINED, TransitionType.UNDEFINED));
    }

    /**
     * Pushes a new fragment of the class, with the arguments, under the key.
     */
    public void pushFragment(final FragmentKey key, final String className, final Bundle args) {
        // The fragment is made through the manager's factory from the class name; push casts it,
        // so a class that is not a FragmentStateHandler throws ClassCastException.
        final Fragment fragment = mFragmentManager.getFragmentFactory()
                .instantiate(getContext().getClassLoader(), className);
        fragment.setArguments(args);
        push(key, (FragmentStateHandler) fragment, create(TransitionType.UNDEFINED, TransitionType.UNDEFINED));
    }

    /**
     * Pushes the handler; with a timeout, its page stays see-through and touches are held back
     * until the page is ready to display or the timeout (milliseconds) passes.
     */
    void pushFragment(final FragmentStateHandler handler, final Transition transition,
            final int timeout, final String waitMessage) {
        // With a timeout of 0 or less nothing waits: the page is not made see-through and touches
        // pass at once.
        if (timeout > 0) {
            handler.setNeedShowTransparentView(true);
            mWaitingForPage = true;
            if (waitMessage != null) {
                Toast.makeText(getContext(), waitMessage, Toast.LENGTH_SHORT).show();
            }
            // Only the latest timeout stays pending; an earlier one would otherwise show the new
            // page too soon.
            removeCallbacks(mShowWaitingPage);
            postDelayed(mShowWaitingPage, timeout);
        }
        push(null, handler, transition);
    }

    private void push(final FragmentKey key, final FragmentStateHandler handler,
            final Transition transition) {
        // A handler that is not a Fragment fails with ClassCastException here, before anything
        // changes.
        final Fragment fragment = (Fragment) handler;
        final FragmentStackItem item = new FragmentStackItem(key, fragment, transition);
        // The handler gets its item before the transaction, so it can flush its history into the
        // item's child stack.
        handler.setNavigationState(item);
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Only SLIDE picks the push animations; NONE or any other type commits without custom
        // animations.
        if (transition.getIncoming() == TransitionType.SLIDE) {
            ft.setCustomAnimations(mPushInAnimationResourceId, mPushOutAnimationResourceId);
        }
        // Read before mItems.add, so this is the previous top. It is hidden, not removed, so it
        // keeps its state and popItems can show it again.
        final Fragment top = peekFragment();
        if (top != null) {
            ft.hide(top);
        }
        ft.add(mContainer.getId(), fragment);
        // The commit runs later on the main thread, but mItems changes now, so size() and
        // peekFragment() reflect the push before the fragment is attached.
        ft.commitAllowingStateLoss();
        mItems.add(item);
    }

    /**
     * Puts the handler in place of the top fragment.
     *
     * @throws NavigationFailedException if the stack is empty
     */
    public void replace(final FragmentStateHandler handler) throws NavigationFailedException {
        if (mItems.isEmpty()) {
            throw new NavigationFailedException("Nothing to replace on an empty stack");
        }
        // The old top leaves the list and the manager, so its history is gone and the new item
        // does not inherit its key; with NONE on both sides, a later pop of it does not animate.
        final FragmentStackItem top = mItems.remove(mItems.size() - 1);
        final FragmentStackItem item = new FragmentStackItem(null, (Fragment) handler,
                create(TransitionType.NONE, TransitionType.NONE));
        handler.setNavigationState(item);
        mFragmentManager.beginTransaction()
                .remove(top.getFragment())
                .add(mContainer.getId(), item.getFragment())
                .commitAllowingStateLoss();
        mItems.add(item);
    }

    /** @return the top fragment, or null if the stack is empty */
    public Fragment peekFragment() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1).getFragment();
    }

    /** @return the number of fragments on the stack */
    public int size() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /** Removes every fragment. */
    public void emptyStack() {
        // Pops every item without animation; on an empty stack the count is 0 and popItems returns
        // before starting a transaction.
        popItems(mItems.size(), false);
    }

    public boolean canGoBack() {
        return canGoBack(1);
    }

    /** @return true if the stack holds that many pages below the current one */
    public boolean canGoBack(final int numberOfSteps) {
        // Negative counts are refused; 0 is allowed even on an empty stack, since countBackSteps
        // never goes below 0.
        return numberOfSteps >= 0 && numberOfSteps <= countBackSteps();
    }

    public void goBack() throws NavigationFailedException {
        goBack(1, true);
    }

    /**
     * Goes back the number of pages: through the top fragment's history, then popping it for the
     * pages of the fragment below.
     *
     * @param animate whether popped fragments leave with their transition
     * @throws NavigationFailedException if the stack does not hold that many pages
     */
    public void goBack(final int numberOfSteps, final boolean animate)
            throws NavigationFailedException {
        // canGoBack makes sure the loop below always stops before the bottom item, because the
        // total page count is at least numberOfSteps + 1.
        if (!canGoBack(numberOfSteps)) {
            throw new NavigationFailedException("Cannot go back " + numberOfSteps + " steps");
        }
        int remaining = numberOfSteps;
        int popCount = 0;
        // Pops whole items from the top while their pages fit into the remaining steps. Example
        // with pages [2, 3] bottom to top: goBack(4) pops the top (remaining 4 - 3 = 1), stops at
        // the 2-page item because 1 < 2, then steps that handler back 1 page. goBack(3) pops the
        // top and lands on the lower item's current page.
        for (int i = mItems.size() - 1; remaining > 0; i--) {
            final int pages = mItems.get(i).pageCount();
            // Fewer steps than this item's pages means the target page lies inside this item, so
            // it stays.
            if (remaining < pages) {
                break;
            }
            remaining -= pages;
            ++popCount;
        }
        popItems(popCount, animate);
        if (remaining > 0) {
            // Here remaining is less than the new top's page count, so the handler goes back
            // within its own history.
            mItems.get(mItems.size() - 1).getHandler().goBack(remaining);
        }
    }

    private void popItems(final int count, final boolean animate) {
        // A zero count would otherwise open an empty transaction and read the top of a possibly
        // empty list.
        if (count == 0) {
            return;
        }
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The animation follows the current top only, the fragment the user sees leave, even when
        // several items are popped.
        final FragmentStackItem first = mItems.get(mItems.size() - 1);
        if (animate && first.getTransition().getIncoming() == TransitionType.SLIDE) {
            ft.setCustomAnimations(mPopInAnimationResourceId, mPopOutAnimationResourceId);
        }
        for (int i = 0; i < count; i++) {
            // Each item leaves the list and the manager together, so both stay in step.
            ft.remove(mItems.remove(mItems.size() - 1).getFragment());
        }
        final Fragment top = peekFragment();
        if (top != null) {
            // Push hid this fragment, so it has to be shown again to become visible.
            ft.show(top);
        }
        // Committed with state loss allowed, like every transaction in this class, so pops still
        // go through after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    /** @return the pages held below the current one */
    int countBackSteps() {
        int pages = 0;
        for (final FragmentStackItem item : mItems) {
            pages += item.pageCount();
        }
        // The current page is not a step back, hence the -1; an empty stack gives 0. Example:
        // items of 2 and 3 pages give 4.
        return Math.max(0, pages - 1);
    }

    /**
     * A bookmark is a name a page set on itself, or the URL a fragment was pushed under with a
     * {@link UrlMatcher}, which stands for that fragment's first page.
     *
     * @return the steps back to the bookmark, or -1 if no page has it
     */
    int findBookmark(final String bookmark) {
        // The bookmark is also tried as a URL key, so a fragment pushed under that URL matches it.
        final UrlMatcher urlKey = new UrlMatcher(bookmark);
        int stepsAbove = 0;
        // Walks from the top down; stepsAbove counts the pages of all items already passed.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final FragmentStackItem item = mItems.get(i);
            final int pages = item.pageCount();
            // Page bookmarks are checked before the key, so a named page in an item wins over the
            // item's URL.
            final int depth = WebViewNavigationState.findBookmark(item.getChildStack(), bookmark);
            if (depth >= 0) {
                return stepsAbove + depth;
            }
            if (item.getKey() != null && item.getKey().matches(urlKey)) {
                // A key match stands for the item's first page, pages - 1 below its current page.
                // Example: a 3-page top item over a matching 2-page item gives 3 + 2 - 1 = 4.
                return stepsAbove + pages - 1;
            }
            stepsAbove += pages;
        }
        return -1;
    }

    public boolean canGotoBookmark(final String bookmark) {
        return findBookmark(bookmark) != -1;
    }

    /**
     * Goes back to the bookmark: the top fragment finds its own bookmarks, the stack those below.
     *
     * @throws NavigationFailedException if no page has the bookmark
     */
    void backToBookmark(final String bookmark) throws NavigationFailedException {
        // Bookmarks in the top fragment's own history go to its handler, so no fragment is popped
        // for them.
        final FragmentStateHandler top = mItems.isEmpty() ? null
                : mItems.get(mItems.size() - 1).getHandler();
        if (top != null && top.canGotoBookmark(bookmark)) {
            top.gotoBookmark(bookmark);
            return;
        }
        final int steps = findBookmark(bookmark);
        if (steps == -1) {
            throw new NavigationFailedException("No such bookmark: '" + bookmark + "'");
        }
        // The step count can be 0 (the current page of the top item is bookmarked), in which case
        // goBack pops and moves nothing.
        goBack(steps, true);
    }

    /**
     * Drops history so that going back from the current page leads to the bookmarked fragment,
     * or, without a bookmark, nowhere.
     *
     * @throws NavigationFailedException if the stack is empty, no fragment below the top one has
     *         the bookmark, or the bookmark is in the top fragment's own history
     */
    public void clearHistory(final String bookmark) throws NavigationFailedException {
        if (mItems.isEmpty()) {
            throw new NavigationFailedException("Nothing to clear on an empty stack");
        }
        int keep = 0;
        // Without a bookmark, keep stays 0 and every fragment below the top is dropped.
        if (bookmark != null) {
            final int steps = findBookmark(bookmark);
            final int topPages = mItems.get(mItems.size() - 1).pageCount();
            // Catches both -1 (not found) and bookmarks within the top item. Example: a 3-page top
            // item refuses steps 0 to 2.
            if (steps < topPages) {
                throw new NavigationFailedException("Cannot clear history back to '" + bookmark + "'");
            }
            int stepsAbove = 0;
            // Finds the item that holds the bookmarked page. Example with pages [2, 1, 3] bottom
            // to top and steps 4: sums are 3, 4, 6, and 4 < 6 at index 0, so keep is 1; the middle
            // item is dropped and the bottom one stays.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                stepsAbove += mItems.get(i).pageCount();
                if (steps < stepsAbove) {
                    keep = i + 1;
                    break;
                }
            }
        }
        // The top is taken off the list first so the loop removes only items beneath it; it is
        // never removed from the manager and stays visible.
        final FragmentStackItem top = mItems.remove(mItems.size() - 1);
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        while (mItems.size() > keep) {
            ft.remove(mItems.remove(mItems.size() - 1).getFragment());
        }
        ft.commitAllowingStateLoss();
        mItems.add(top);
        // The top's own history is cleared last, after the fragments beneath it have been dropped.
        top.getHandler().clearHistory();
    }

    /**
     * Shows the top page, which may have waited see-through for this call.
     *
     * @throws NavigationFailedException if the stack is empty
     */
    public void pageIsReadyToDisplay() throws NavigationFailedException {
        if (mItems.isEmpty()) {
            throw new NavigationFailedException("No page to display");
        }
        // Cancels the timeout so showWaitingPage does not run a second time later.
        removeCallbacks(mShowWaitingPage);
        showWaitingPage();
    }

    private void showWaitingPage() {
        // The flag is cleared even when the top is not a web fragment, so touches always resume.
        mWaitingForPage = false;
        final Fragment top = peekFragment();
        // Only a MASHWebFragment whose web view exists is made fully opaque; other fragments are
        // left as they are.
        if (top instanceof MASHWebFragment && ((MASHWebFragment) top).getWebView() != null) {
            ((MASHWebFragment) top).getWebView().setAlpha(1f);
        }
    }

    /** Holds touches back while a page is waiting to be displayed. */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Returning true marks the event as handled, so no child sees it while a page is waiting.
        return mWaitingForPage || super.dispatchTouchEvent(event);
    }
}
