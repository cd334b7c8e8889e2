/*
 * Abstract source of the app and device facts that AppContextCookie serializes. Subclasses supply
 * the values, while the base keeps the CapabilityManager handed in at construction.
 */
package com.amazon.mobile.mash.appcontext;

import android.content.Context;

/**
 * What the app tells its web pages about itself and the device, through the app context cookie.
 * Values a method cannot give are null.
 */
public abstract class AppContext {
    private final CapabilityManager mCapabilityManager;

    protected AppContext(final CapabilityManager capabilityManager) {
        mCapabilityManager = capabilityManager;
    }

    public CapabilityManager getCapabilityManager() {
        return mCapabilityManager;
    }

    public abstract String getAppName();

    public abstract String getAppVersion();

    /**
     * The only getter that takes a Context, so a subclass can look the revision up at call time.
     */
    public abstract String getAppRevisionNumber(Context context);

    public abstract String getOSName();

    public abstract String getDeviceDmsSerialNumber();

    public abstract String getDeviceDmsDeviceType();

    /** @return the port of the remote web inspector to connect pages to, when it is on */
    public abstract int getDebugWeinreServerPort();

    /**
     * Joined with the port as host:port in the cookie, and only when getDebugWeinreServerSatus
     * returns true.
     */
    public abstract String getDebugWeinreServerHost();

    /** @return true if pages should connect to the remote web inspector */
    public abstract boolean getDebugWeinreServerSatus();
}
