package com.amazon.mobile.mash.jungo;

/**
 * Routes messages from a page to the app's receivers.
 */
public interface MessageDispatcher {

    /**
     * @return true if some receiver took the message
     */
    boolean dispatch(MessageEvent message);
}
