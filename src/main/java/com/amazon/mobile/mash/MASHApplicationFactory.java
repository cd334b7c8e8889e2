package com.amazon.mobile.mash;

import android.app.Application;
import android.util.Log;

import com.amazon.mobile.mash.util.MASHDebug;
import com.amazon.mobile.mash.util.MASHLog;
import com.amazon.mobile.mash.util.WebViewSuspensionPolicy;

/**
 * Factory class for obtaining references to instances of
 * {@link com.amazon.mobile.mash.MASHApplication}
 */
public final class MASHApplicationFactory {
    private static MASHApplication sMASHApplication;

    private MASHApplicationFactory() { }

    /**
     * Set the MASH application instance.
     *
     * @param mashApplication the application instance.
     */
    public static synchronized void setInstance(final MASHApplication mashApplication) {
        // The instance is stored before the policy and log setup below, so code run by those calls
        // already sees it through getInstance.
        MASHApplicationFactory.sMASHApplication = mashApplication;
        MASHDebug.setEnabled(mashApplication.isDebugEnabled());

        // The cast assumes the application context of the MASH application is an Application.
        WebViewSuspensionPolicy.establish(
            (Application) mashApplication.getApplicationContext());

        // Debug builds log everything, while other builds log only errors.
        if (mashApplication.isDebugEnabled()) {
            MASHLog.setLogLevel(Log.VERBOSE);
        } else {
            MASHLog.setLogLevel(Log.ERROR);
        }
    }

    /**
     * Returns the singleton instance of MASHApplication for a given application.
     *
     * @return Returns an instance of {@link MASHApplication} for the application.
     */
    public static synchronized MASHApplication getInstance() {
        return MASHApplicationFactory.sMASHApplication;
    }

}
