package com.amazon.mobile.mash.transition;

/**
 * How content enters or leaves the screen during a navigation.
 */
public enum TransitionType {
    /** No animation. */
    NONE,
    /** Slides in from the side, or out to it. */
    SLIDE,
    /** Not given; the one who runs the transition picks. */
    UNDEFINED
}
