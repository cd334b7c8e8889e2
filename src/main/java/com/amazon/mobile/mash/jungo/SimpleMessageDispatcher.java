/*
 * Dispatches messages by reflection: for each subscriber, the public method named after the
 * message that takes one MessageEvent is invoked. Subscribers are registered directly or made from
 * class names in a string-array resource. The made ones take the parameters added earlier as
 * constructor arguments, so addParameter must come before subscribe(Context, int). dispatch
 * reports whether any subscriber received the message.
 */
package com.amazon.mobile.mash.jungo;

import android.content.Context;

import com.amazon.mobile.mash.util.MASHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers each message to the public methods of its subscribers that are named after the
 * message and take a {@link MessageEvent}. Subscribers are objects given directly, or contracts:
 * classes named in a string-array resource, each made with the constructor whose parameter
 * types are all among the parameters added to this dispatcher.
 */
public class SimpleMessageDispatcher implements MessageDispatcher {
    private static final String TAG = SimpleMessageDispatcher.class.getSimpleName();

    /**
     * Matched to constructor parameters by type, taking the first fit in the order the parameters
     * were added.
     */
    private final List<Object> mParameters = new ArrayList<Object>();
    private final List<Object> mSubscribers = new ArrayList<Object>();

    /** Offers the object to the constructors of contracts subscribed later. */
    public void addParameter(final Object parameter) {
        mParameters.add(parameter);
    }

    public void subscribe(final Object subscriber) {
        mSubscribers.add(subscriber);
    }

    /**
     * Subscribes the contracts whose class names the string-array resource lists.
     *
     * @throws IllegalArgumentException if a contract cannot be made from the parameters
     */
    public void subscribe(final Context context, final int contractsResId) {
        // Stops at the first class that cannot be made; contracts listed before it stay
        // subscribed.
        for (final String className : context.getResources().getStringArray(contractsResId)) {
            subscribe(makeContract(className));
        }
    }

    private Object makeContract(final String className) {
        try {
            // Tries public constructors in reflection's order, which is unspecified, and uses the
            // first whose every parameter type can be filled; a no-argument constructor always
            // qualifies.
            for (final Constructor<?> constructor : Class.forName(className).getConstructors()) {
                final Object[] args = findArguments(constructor.getParameterTypes());
                if (args != null) {
                    return constructor.newInstance(args);
                }
            }
        } catch (final ReflectiveOperationException e) {
            // Covers a missing class, an abstract class and a constructor that throws.
            throw new IllegalArgumentException("Cannot make contract " + className, e);
        }
        throw new IllegalArgumentException("No constructor of " + className
                + " takes the dispatcher's parameters");
    }

    private Object[] findArguments(final Class<?>[] types) {
        final Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (final Object parameter : mParameters) {
                // isInstance accepts subtypes, so an Activity parameter fills a Context slot; it
                // is false for primitive types, so constructors with primitive parameters never
                // qualify.
                if (types[i].isInstance(parameter)) {
                    args[i] = parameter;
                    break;
                }
            }
            // One unfillable slot rejects the whole constructor, and a null parameter can never
            // fill a slot.
            if (args[i] == null) {
                return null;
            }
        }
        return args;
    }

    @Override
    public boolean dispatch(final MessageEvent message) {
        boolean taken = false;
        // Iterates over a copy so that a receiver subscribing during dispatch does not disturb the
        // loop.
        for (final Object subscriber : new ArrayList<Object>(mSubscribers)) {
            try {
                // getMethod finds public methods, inherited ones included, whose only parameter is
                // a MessageEvent.
                final Method method = subscriber.getClass()
                        .getMethod(message.getName(), MessageEvent.class);
                method.invoke(subscriber, message);
                // A message counts as taken once any receiver runs, and every matching subscriber
                // still gets it.
                taken = true;
            } catch (final NoSuchMethodException e) {
                // This subscriber does not receive the message.
            } catch (final IllegalAccessException | InvocationTargetException e) {
                // A failing receiver is logged, does not count as taking the message, and does not
                // stop delivery to the rest.
                MASHLog.e(TAG, "Receiver of " + message.getName() + " failed: " + e);
            }
        }
        if (!taken) {
            MASHLog.v(TAG, "No receiver for message " + message.getName());
        }
        return taken;
    }
}
