package com.landeza.wholefoodsmarket.react;

import android.content.Context;

/**
 * Stub with an empty implementation.
 */
public class WFMReactNativeHost {
    public WFMReactNativeHost(Context context) {
    }

    public Object getReactRootView() {
        // Always null here; callers must cope with no view or manager.
        return null;
    }

    public Object getReactInstanceManager() {
        return null;
    }

    /**
     * Does nothing regardless of the flag.
     */
    public void startReactApplication(boolean startReactDidAttachForTheFirstTime) {
    }

    public void resetCanStartReactApplication() {
    }
}
