package com.facebook.react;

/**
 * Stand-in for React Native's application interface (the served react-native 0.20.1 lacks it and
 * its engine cannot run here): an application that owns a {@link ReactNativeHost}.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
