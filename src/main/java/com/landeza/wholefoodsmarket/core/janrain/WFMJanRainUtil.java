/*
 * Keeps Janrain state in static members. Registering the flow receiver does nothing while a
 * receiver is already waiting. On arrival the receiver sets the public flag, unregisters itself
 * and clears its reference, so a later registration listens again. Nothing in this class resets
 * the flag, so once true it stays true.
 */
package com.landeza.wholefoodsmarket.core.janrain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.janrain.android.Jump;

/**
 * Janrain state the app checks: whether a user is signed in, and whether the sign-in flow (the
 * forms and settings Janrain hands out after init) has arrived.
 */
public final class WFMJanRainUtil {

    /** The local broadcast Janrain sends once the sign-in flow has arrived. */
    public static final String FLOW_DOWNLOAD_SUCCESS_ACTION = "com.janrain.android.Jump.DOWNLOAD_FLOW_SUCCESS";

    /** Set once the sign-in flow has arrived; sign-in dialogs wait for it. */
    public static boolean FLOW_DOWNLOADED = false;

    private static FlowDownloadReceiver flowDownloadReceiver;

    private WFMJanRainUtil() {
    }

    public static boolean isUserSignedIn() {
        // Asks Jump on every call, so the answer follows sign-in and sign-out with no state kept
        // here.
        return Jump.getSignedInUser() != null;
    }

    /**
     * Listens (once) for the arrival of the sign-in flow, which sets {@link #FLOW_DOWNLOADED}.
     */
    public static synchronized void registerBroadcastRxForFlow(Context context) {
        // The lock and the null check keep repeated calls from registering a second receiver while
        // one is waiting.
        if (flowDownloadReceiver == null) {
            flowDownloadReceiver = new FlowDownloadReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(flowDownloadReceiver,
                    new IntentFilter(FLOW_DOWNLOAD_SUCCESS_ACTION));
        }
    }

    /**
     * Marks the flow as arrived and stops listening.
     */
    static class FlowDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FLOW_DOWNLOADED = true;
            // LocalBroadcastManager has one instance per application, so the context given here
            // reaches the manager the receiver was registered with.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // Cleared under the same lock as registration, so a racing call either sees the old
            // receiver or registers a fresh one.
            synchronized (WFMJanRainUtil.class) {
                flowDownloadReceiver = null;
            }
        }
    }
}
