/*
 * fromIntent builds a manager from an intent extra, continueActivityTransaction binds it to a
 * stack, and destinationShown either plays the stack's push-in animation or finishes at once.
 * Either way the listeners run once and are then cleared. If destinationShown comes before
 * continueActivityTransaction, there is no stack, so the animation is skipped. After reset, an
 * animation still running ends with no listeners left to run.
 */
package com.amazon.mobile.mash.transition;

import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.mobile.mash.navigate.FragmentStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the entering transition of an activity that another activity started with one: the
 * starting activity names the transition in the intent, and the entering activity's fragment
 * plays it on its fragment stack once its content is shown.
 */
public class TransitionManager {
    /**
     * The extra's value must be the name of a TransitionType constant.
     */
    private static final String EXTRA_TRANSITION = "com.amazon.mobile.mash.transition";

    private final TransitionType mType;
    private final List<Runnable> mAnimationDoneListeners = new ArrayList<Runnable>();
    private FragmentStack mStack;

    private TransitionManager(final TransitionType type) {
        mType = type;
    }

    /**
     * @return the manager of the transition the intent names, or null if it names none
     */
    public static TransitionManager fromIntent(final Intent intent) {
        final String type = intent == null ? null : intent.getStringExtra(EXTRA_TRANSITION);
        // valueOf throws IllegalArgumentException when the extra names no constant.
        return type == null ? null : new TransitionManager(TransitionType.valueOf(type));
    }

    /**
     * Takes over the transition for the stack; the intent no longer names it, so a recreated
     * activity does not play it again.
     */
    public void continueActivityTransaction(final FragmentStack stack, final Intent intent) {
        mStack = stack;
        // The intent must be non-null here, unlike in fromIntent.
        intent.removeExtra(EXTRA_TRANSITION);
    }

    public void addAnimationDoneListener(final Runnable listener) {
        mAnimationDoneListeners.add(listener);
    }

    /**
     * Plays the transition now that the destination's content is shown, then tells the listeners.
     */
    public void destinationShown() {
        // Only SLIDE animates; any other type, a missing stack or disabled animations go straight
        // to the listeners.
        if (mStack == null || mType != TransitionType.SLIDE
                || !mStack.isTransitionAnimationEnabled()) {
            animationDone();
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(mStack.getContext(),
                mStack.getPushInAnimationResourceId());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation a) {
            }

            @Override
            public void onAnimationEnd(final Animation a) {
                animationDone();
            }

            @Override
            public void onAnimationRepeat(final Animation a) {
            }
        });
        // The animation plays on the whole stack view, not on a single fragment.
        mStack.startAnimation(animation);
    }

    /** Forgets the stack and the listeners, so nothing more runs for this transition. */
    public void reset() {
        mStack = null;
        mAnimationDoneListeners.clear();
    }

    private void animationDone() {
        // Runs over a copy, so a listener that adds another one causes no
        // ConcurrentModificationException; listeners added while running are cleared without being
        // run.
        for (final Runnable listener : new ArrayList<Runnable>(mAnimationDoneListeners)) {
            listener.run();
        }
        mAnimationDoneListeners.clear();
    }
}
