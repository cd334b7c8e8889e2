package com.amazon.mobile.mash;

import com.amazon.mobile.mash.util.MASHLog;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * Forwards an Android permission result to a Cordova plugin under the request code that plugin
 * first used.
 */
final class PermissionRequester {

    private static final String TAG = "PermissionRequester";

    private final CordovaPlugin mPermissionResultReceiver;
    private final int mOriginalRequestCode;

    PermissionRequester(final CordovaPlugin permissionResultReceiver, final int originalRequestCode) {
        mPermissionResultReceiver = permissionResultReceiver;
        mOriginalRequestCode = originalRequestCode;
    }

    /**
     * Called when the request for permissions completes.
     *
     * @param requestCode Request code this result was passed against
     * @param permissions Permissions that this result is in respect to
     * @param grantResults Array containing whether the permissions were
     *                     PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // The incoming requestCode is ignored; the plugin always receives its own original
            // code, whatever code the system used.
            mPermissionResultReceiver.onRequestPermissionResult(
                    mOriginalRequestCode, permissions, grantResults);
        } catch (JSONException e) {
            // A plugin JSON failure is logged at debug level only and goes no further, so the
            // permission callback never fails.
            MASHLog.d(TAG, "onRequestPermissionsResult threw an exception", e);
        }
    }


}
