package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's device event module (the served react-native 0.20.1 cannot run
 * here): the JavaScript module that receives native events.
 */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
