/*
 * Each method checks its request and stores a closure; nothing reaches the stack until commit runs
 * them in the order they were recorded. Back requests are checked against a running count of back
 * steps that starts from the stack's count and follows the recorded pushes and backs. If an
 * operation throws during commit, the later ones do not run and the list is not cleared. Pages are
 * made by the host at record time, so a failure to make one throws before the operation is
 * recorded.
 */
package com.amazon.mobile.mash.navigate;

import android.content.Intent;

import com.amazon.mobile.mash.api.MASHCordovaInterface;
import com.amazon.mobile.mash.api.MASHCordovaPlugin;
import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigations of a {@link FragmentStack} that a plugin asks for, checked as they are recorded and
 * run in order on {@link #commit()}.
 */
public class FragmentStackTransaction {
    private final FragmentStack mStack;
    private final MASHCordovaPlugin mPlugin;
    private final List<Operation> mOperations = new ArrayList<Operation>();
    /**
     * Starts at the stack's back steps, drops with each back, rises with each forward and goes to
     * 0 on backToRoot; replace and backToBookmark leave it as it is.
     */
    private int mAvailableBackSteps;

    FragmentStackTransaction(final FragmentStack stack, final MASHCordovaPlugin plugin) {
        mStack = stack;
        mPlugin = plugin;
        mAvailableBackSteps = stack.countBackSteps();
    }

    public Transition.Factory getTransitionFactory() {
        return mStack;
    }

    public MASHCordovaInterface getCordovaInterface() {
        return mPlugin.getMASHCordovaInterface();
    }

    /** Starts the activity now; its result goes to the plugin that began this transaction. */
    public void startActivityForResult(final Intent intent, final int requestCode) {
        getCordovaInterface().startActivityForResult(mPlugin, intent, requestCode);
    }

    /**
     * @throws NavigationFailedException if the stack will not hold that many pages; the host is
     *         told of the back it could not make
     */
    public void back(final int amount) throws NavigationFailedException {
        // Checked against the running count, not the live stack. Example: with 2 back steps,
        // forward followed by back(3) passes, because the count is 3 by then.
        if (amount < 0 || amount > mAvailableBackSteps) {
            // The host learns of the refused back before the exception is thrown.
            getCordovaInterface().onUnhandledGoback();
            throw new NavigationFailedException("Cannot go back " + amount + " steps");
        }
        mAvailableBackSteps -= amount;
        mOperations.add(new Operation() {
            @Override
            public void run() throws NavigationFailedException {
                mStack.goBack(amount, true);
            }
        });
    }

    /**
     * @throws NavigationFailedException if no page on the stack has the bookmark
     */
    public void backToBookmark(final String bookmark) throws NavigationFailedException {
        // Checked against the stack as it stands now, not as earlier recorded operations will
        // leave it.
        if (mStack.findBookmark(bookmark) == -1) {
            throw new NavigationFailedException("No such bookmark: '" + bookmark + "'");
        }
        mOperations.add(new Operation() {
            @Override
            public void run() throws NavigationFailedException {
                mStack.backToBookmark(bookmark);
            }
        });
    }

    /** Goes back to the first page of the stack. */
    public void backToRoot() {
        mAvailableBackSteps = 0;
        mOperations.add(new Operation() {
            @Override
            public void run() throws NavigationFailedException {
                // The count is read when the operation runs, so pages pushed by earlier operations
                // are included.
                mStack.goBack(mStack.countBackSteps(), true);
            }
        });
    }

    /**
     * @throws NavigationFailedException if the host cannot make a page for the parameters
     */
    public void replace(final NavigationParameters params) throws NavigationFailedException {
        // Made now, so a host that cannot make the page fails the call before anything is
        // recorded.
        final FragmentStateHandler handler = createHandler(params);
        mOperations.add(new Operation() {
            @Override
            public void run() throws NavigationFailedException {
                mStack.replace(handler);
            }
        });
    }

    /**
     * Pushes a new page; with a timeout above 0, touches are held back, and the waitMessage shown,
     * until the page is ready to display or the timeout (milliseconds) passes.
     *
     * @throws NavigationFailedException if the host cannot make a page for the parameters
     */
    public void forward(final NavigationParameters params, final Transition transition,
            final int timeout, final String waitMessage) throws NavigationFailedException {
        final FragmentStateHandler handler = createHandler(params);
        // After the push there is one more page to go back across.
        ++mAvailableBackSteps;
        mOperations.add(new Operation() {
            @Override
            public void run() {
                mStack.pushFragment(handler, transition, timeout, waitMessage);
            }
        });
    }

    private FragmentStateHandler createHandler(final NavigationParameters params)
            throws NavigationFailedException {
        final FragmentStateHandler handler = getCordovaInterface().createFragmentStateHandler(params);
        if (handler == null) {
            throw new NavigationFailedException("No page for " + params.getTargetUri());
        }
        return handler;
    }

    /** Runs the recorded navigations in order. */
    public void commit() throws NavigationFailedException {
        for (final Operation operation : mOperations) {
            operation.run();
        }
        // Reached only when every operation succeeded.
        mOperations.clear();
    }

    /**
     * One deferred navigation, run only by commit.
     */
    private interface Operation {
        void run() throws NavigationFailedException;
    }
}
