package com.amazon.mobile.mash.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.mobile.mash.R;
import com.amazon.mobile.mash.util.MASHDebug;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MASHSocial Plugin provides ways to launch social interactions frequently used with mash.
 * <p/>
 * <ul>
 * <li>{@link #SERVICE_NAME} - for supported actions</li>
 * <li>"Share" - request to share sharingType</li>
 * </ul>
 *
 */
public class MASHSocialPlugin extends MASHCordovaPlugin {

    /** @see #share(Activity, String, String, String, String) */
    public static final String SERVICE_NAME = "MASHSocial";
    private static final String TAG = MASHSocialPlugin.class.getSimpleName();

    @Override
    public boolean execute(final String action, final JSONObject arguments,
            final CallbackContext callbackContext) throws JSONException {
        // messagePlain and subject are required and throw JSONException when missing; imageURL and
        // url default to an empty string through optString.
        if ("Share".equals(action)) {
            share(arguments.getString("messagePlain"),
                    arguments.getString("subject"),
                    arguments.optString("imageURL"),
                    arguments.optString("url"),
                    callbackContext);

        } else {
            return false;
        }
        return true;
    }

    /** Handles arguments passed as an array. */
    @Override
    public boolean execute(final String action, final JSONArray arguments,
            final CallbackContext callbackContext) throws JSONException {
        if ("Share".equals(action)) {
            // The array form reads fixed slots 3 to 6, so slots 0 to 2 are ignored and callers
            // must keep this layout.
            share(arguments.getString(3),
                    arguments.getString(4),
                    arguments.optString(5),
                    arguments.optString(6),
                    callbackContext);

        } else {
            return false;
        }
        return true;
    }

    /**
     * Initiate a share sharingType so the user may share with a thing.
     *
     * @param shareText The message of the sharingType.
     * @param subject The subject of the sharingType.
     * @param imgUrl Optional param for sharing a URL to an image.
     * @param url Optional param for sharing a URL.
     */
    protected void share(final String shareText,
                         final String subject,
                         final String imgUrl,
                         final String url,
                         final CallbackContext callbackContext) {
        Intent intent = getShareIntent(shareText, subject, imgUrl, url);
        openShareDialog(cordova.getActivity(), intent, callbackContext);
        // Sends OK with keepCallback set so the callback stays open; the chosen activity name or
        // "null" on cancel arrives later through openShareDialog.
        PluginResult pluginResult =  new PluginResult(PluginResult.Status.OK, false);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * get the intent that can be used to bring up share dialog
     */
    private static Intent getShareIntent(final String shareText,
                                         final String subject,
                                         final String imgUrl,
                                         final String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // "imgUrl" and "url" are custom extras; only receivers that look for these keys will see
        // them, while EXTRA_TEXT carries the message.
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Initiate a share sharingType so the user may share with a thing.
     *
     * @param activity The activity starting a sharingType intent.
     * @param shareText The message of the sharingType.
     * @param subject The subject of the sharingType.
     * @param imgUrl Optional param for sharing a URL to an image.
     * @param url Optional param for sharing a URL.
     */
    public static void share(final Activity activity,
                              final String shareText,
                              final String subject,
                              final String imgUrl,
                              final String url) {
        final Intent intent = getShareIntent(shareText, subject, imgUrl, url);
        openShareDialog(activity, intent, null);
    }

    /**
     * Open a dialog to let users choose how they want to share.
     */
    private static void openShareDialog(final Activity activity, final Intent intent, final CallbackContext callbackContext) {
        final PackageManager packageManager = activity.getPackageManager();
        // Only activities that accept the intent with the default category are offered; an empty
        // list still shows a dialog with no choices.
        final List<ResolveInfo> infoList =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        final ActivityListAdapter adapter = new ActivityListAdapter(activity, infoList);
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.sharing_title);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // which indexes infoList directly, so the adapter must keep the same order as
                // infoList.
                final ResolveInfo info = infoList.get(which);
                final String sharingType = info.activityInfo.name;
                final String appPkg = info.activityInfo.packageName;
                // Setting the component sends the intent straight to the picked activity rather
                // than showing the system chooser again.
                intent.setComponent(new ComponentName(appPkg, sharingType));
                // NEW_TASK lets the share target start in its own task apart from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                if (callbackContext != null) {
                    callbackContext.success(sharingType);
                }

                if (MASHDebug.isEnabled()) {
                    Log.v(TAG, "Select sharingType: " + sharingType);
                }
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (callbackContext != null) {
                    // Cancel reports the string "null" as a success, not an error, so callers
                    // compare against that text.
                    callbackContext.success("null");
                }
            }
        });
        alert.create().show();
    }

    /** List adapter to display sharing options. */
    private static class ActivityListAdapter extends BaseAdapter {
        private Context mApplicationContext;
        private List<ResolveInfo> mResolveInfoList;

        public ActivityListAdapter(final Context context,
                                   final List<ResolveInfo> resolveInfoList) {
            // The application context is kept so the adapter does not hold on to the dialog's
            // activity.
            this.mApplicationContext = context.getApplicationContext();
            this.mResolveInfoList = resolveInfoList;
        }

        @Override
        public View getView(final int position, final View viewToUse, final ViewGroup parent) {
            final View view;
            if (viewToUse == null) {
                // Rows are inflated only when no recycled view is passed in; recycled rows are
                // refilled below.
                view = View.inflate(mApplicationContext, R.layout.mash_activity_list_item, null);
            } else {
                view = viewToUse;
            }

            final ResolveInfo ri = mResolveInfoList.get(position);
            final ApplicationInfo applicationInfo = ri.activityInfo.applicationInfo;
            final PackageManager packageManager = mApplicationContext.getPackageManager();

            final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            final TextView textView = (TextView) view.findViewById(R.id.text);

            imageView.setImageDrawable(applicationInfo.loadIcon(packageManager));
            textView.setText(applicationInfo.loadLabel(packageManager).toString());

            return view;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (mResolveInfoList == null) ? 0 : mResolveInfoList.size();
        }

        @Override
        public Object getItem(final int position) {
            // The position itself is returned as the item; onClick looks up the ResolveInfo by
            // index instead.
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }
    }
}
