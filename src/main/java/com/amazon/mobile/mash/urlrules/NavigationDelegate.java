package com.amazon.mobile.mash.urlrules;

/**
 * Decides, before a MASH web view loads a URL, whether the URL goes elsewhere: a delegate that
 * takes the request handles it (e.g. opens another screen) and the web view does not load it.
 */
public interface NavigationDelegate {

    /** Takes no request: the web view loads every URL itself. */
    NavigationDelegate NOP = new NavigationDelegate() {
        @Override
        public boolean handle(final NavigationRequest request) {
            return false;
        }
    };

    /**
     * @return true if the delegate handled the request and the web view must not load it
     */
    boolean handle(NavigationRequest request);
}
