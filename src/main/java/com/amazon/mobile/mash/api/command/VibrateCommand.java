/*
 * Vibrates the device for a number of milliseconds parsed either from a JSON array's first element
 * or from an object's "milliseconds" key. The result goes back through the adapter as success or
 * an error code. Either parseParameters overload must run before onExecute, since the duration
 * otherwise stays zero. The permission check goes through a replaceable PermissionChecker.
 */
package com.amazon.mobile.mash.api.command;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.amazon.mobile.mash.api.Command;
import com.amazon.mobile.mash.api.CommandException;
import com.amazon.mobile.mash.api.PluginArrayAdapter;
import com.amazon.mobile.mash.api.PluginObjectAdapter;
import com.amazon.mobile.mash.error.MASHError;
import com.amazon.mobile.mash.util.ContextPermissionChecker;
import com.amazon.mobile.mash.util.MASHDebug;
import com.amazon.mobile.mash.util.PermissionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Make the vibrator of the device vibrate for the specified duration in milliseconds.
 * 
 * Format: ["groupName", "vibrate", 3000]
 * OR      ["groupName", "vibrate", {parameters}]
 * OR      ["groupName", "vibrate", "3000"]
 * OR      ["groupName", "vibrate", {"milliseconds": 3000}]
 * 
 * Permissions required: android.permission.VIBRATE
 */
public class VibrateCommand extends Command implements PluginArrayAdapter, PluginObjectAdapter {
  private static final String TAG = VibrateCommand.class.getSimpleName();
  /**
   * Milliseconds passed to Vibrator.vibrate; remains 0 if neither parser has run.
   */
  private long mDuration;
  /**
   * Defaults to a context-based checker; setPermissions swaps it, for example to stub permission
   * results.
   */
  private PermissionChecker mPermissions = new ContextPermissionChecker();
  
  public void setPermissions(final PermissionChecker permissions) {
      mPermissions = permissions; 
  }
  
  public void setDuration(final long duration) {
      mDuration = duration; 
  }
  
  @Override
  public void parseParameters(final JSONArray parameters) throws JSONException {
      // org.json's getInt also converts a numeric string such as "3000" to 3000, and throws
      // JSONException when the element is missing or not numeric.
      setDuration(parameters.getInt(0));
  }
  
  @Override
  public void parseParameters(final JSONObject parameters) throws JSONException {
      setDuration(parameters.getInt("milliseconds"));
  }

  @Override
  protected void onExecute() throws CommandException {
    Context context = getAdapter().getContext();
    // Without the VIBRATE permission nothing vibrates and PERMISSION_DENIED is reported instead.
    if (mPermissions.hasPermission(context, Manifest.permission.VIBRATE)) {
      Vibrator vibrator = 
          (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      // A null service means the device offers no vibrator, reported as NOT_SUPPORTED.
      if (vibrator != null) {
        if (MASHDebug.isEnabled()) {
          Log.v(TAG, "vibrate() is executed successfully. Not all android " +
              "devices support vibrator.");
        }
        vibrator.vibrate(mDuration);
        getAdapter().setSuccess();
      } else{
          getAdapter().setFailure(MASHError.NOT_SUPPORTED);
      }
    } else {
        getAdapter().setFailure(MASHError.PERMISSION_DENIED);    
    }
  }

}
