/*
 * Immutable pair of transition types with no checks, so either side may be null or UNDEFINED;
 * FragmentStack picks its push and pop animations from the incoming side alone.
 */
package com.amazon.mobile.mash.transition;

/**
 * The transitions of one forward navigation: how the new page enters and how the current page
 * leaves.
 */
public final class Transition {
    private final TransitionType mIncoming;
    private final TransitionType mOutgoing;

    public Transition(final TransitionType incoming, final TransitionType outgoing) {
        mIncoming = incoming;
        mOutgoing = outgoing;
    }

    public TransitionType getIncoming() {
        return mIncoming;
    }

    public TransitionType getOutgoing() {
        return mOutgoing;
    }

    /** Makes the transitions of a fragment stack, settling what a page left undefined. */
    public interface Factory {
        /**
         * FragmentStack implements this, turning UNDEFINED into SLIDE, or both sides into NONE
         * when animations are off.
         */
        Transition create(TransitionType incoming, TransitionType outgoing);
    }
}
