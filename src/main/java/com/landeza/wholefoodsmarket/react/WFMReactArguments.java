package com.landeza.wholefoodsmarket.react;

/**
 * Creates argument maps to send to React.
 */
public class WFMReactArguments {
    public WritableMap createMap() {
        // Returns a new empty map on each call.
        return new WritableMap();
    }
}
