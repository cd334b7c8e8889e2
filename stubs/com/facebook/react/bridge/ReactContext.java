package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for React Native's context of a React instance (the served react-native 0.20.1 cannot
 * run here). JavaScript does not run here, so a call to a JavaScript module is written to the log.
 */
public class ReactContext extends ContextWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReactContext.class);

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Unlike React Native, which sends the call on to JavaScript, this stub only logs it and
     * returns null.
     */
    public <T> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[]{jsInterface}, (proxy, method, args) -> {
                    LOGGER.info("JavaScript call {}.{}{}", jsInterface.getSimpleName(),
                            method.getName(), Arrays.toString(args));
                    return null;
                }));
    }
}
