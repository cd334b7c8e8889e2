/*
 * Each sendEvent call looks up the device event emitter module of the stored context and emits the
 * named event with its arguments; JavaScript listeners registered under that name receive it.
 */
package com.landeza.wholefoodsmarket.react;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends native events to the JavaScript of a running React context.
 */
public class WFMReactEventEmitter {
    private final ReactContext reactContext;

    public WFMReactEventEmitter(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void sendEvent(String eventName, WritableMap args) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, args);
    }
}
