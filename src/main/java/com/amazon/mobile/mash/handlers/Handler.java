package com.amazon.mobile.mash.handlers;

/**
 * One link of a {@link HandlerChain}.
 *
 * @param <R> the result
 * @param <P> the package handled
 */
public interface Handler<R, P> {

    /**
     * @return the result, or null if this handler does not take the package
     */
    R handle(P pack);
}
