/*
 * A checked exception with only a message, thrown by the navigation checks of the stack and its
 * transactions.
 */
package com.amazon.mobile.mash.navigate;

/**
 * A navigation of the fragment stack could not be made.
 */
public class NavigationFailedException extends Exception {

    public NavigationFailedException(final String message) {
        super(message);
    }
}
