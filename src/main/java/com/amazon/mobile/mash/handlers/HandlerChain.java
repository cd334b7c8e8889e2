/*
 * Runs one request package through an ordered list of handlers and returns the first non-null
 * result. A handler's position in the list therefore sets its priority, and a null return means no
 * handler claimed the request.
 */
package com.amazon.mobile.mash.handlers;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler chain. Go through all handlers in the given sequence until
 * one of them returns a non-null result.
 */
public class HandlerChain<R, P> {
    private List<Handler<R, P>> mHandlers;

    public HandlerChain() {
        mHandlers = new ArrayList<>();
    }

    public R handle(P pack) {
        for (Handler<R, P> handler: mHandlers) {
            R result = handler.handle(pack);
            if (result != null) {
                return result;
            }
        }

        // Reached when the list is empty or every handler declined.
        return null;
    }

    /**
     * Returns this chain so calls can be strung together. Handlers are tried in the order they
     * were added.
     */
    public HandlerChain addHandler(Handler<R, P> handler) {
        mHandlers.add(handler);
        return this;
    }
}
