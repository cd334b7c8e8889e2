package com.amazon.mobile.mash.api.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.amazon.mobile.mash.api.CommandException;
import com.amazon.mobile.mash.util.JsonArrayHelper;
import com.amazon.mobile.mash.util.JsonObjectHelper;
import com.amazon.mobile.mash.util.MASHDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a native alert. <br>
 * <br>
 * Format: <code>["groupName", "showAlert", {messageObject}]</code> <br>
 * or <code>["groupName", "showAlert", "alertTitle", "alertMessage",
 * "cancelButtonLabel", ["button1Label", "button2Label"]]</code>
 *
 */
public class ShowAlertCommand extends AbsShowCommand {

    private static final String TAG = ShowAlertCommand.class.getSimpleName();
    private String mMessage;

    /**
     * Sets the message for the alert.
     * @param message the message for the alert
     */
    public void setMessage(final String message) {
        mMessage = message;
    }

    /**
     * Supports the following parameters:
     * <ul>
     * <li> Parameter 0: the title of the alert</li>
     * <li> Parameter 1: the message of the alert</li>
     * <li> Parameter 2: the cancel button label</li>
     * <li> Parameter 3: array of button labels. Optional.</li>
     * </ul>
     */
    @Override
    public void parseParameters(final JSONArray parameters) throws JSONException {
        JsonArrayHelper helper = new JsonArrayHelper(parameters);
        setTitle(helper.getString(0));
        setMessage(helper.getString(1));
        setCancelButtonTitle(helper.getString(2));
        // Parameter 3 is read last; the array form requires the cancel label at index 2 before it.
        setButtonTitles(helper.getStringArray(3));
    }
    
    /**
     * Supports the following parameters:
     * <ul>
     * <li> parameters.title : the title of the alert</li>
     * <li> parameters.message : the message of the alert</li>
     * <li> parameters.buttonTitles : Array of button labels. Optional</li>
     * <li> parameters.cancelButtonTitle : the cancel button label</li>
     * </ul>
     */
    @Override
    public void parseParameters(final JSONObject parameters) throws JSONException {
        JsonObjectHelper helper = new JsonObjectHelper(parameters);
        setTitle(helper.getString("title"));
        setMessage(helper.getString("message"));
        setButtonTitles(helper.getStringArray("buttonTitles"));
        setCancelButtonTitle(helper.getString("cancelButtonTitle"));        
    }
    
    /**
     * The title and message are applied only when non-empty, so an alert with neither shows just
     * its buttons.
     */
    private void setTitle(final AlertDialog.Builder builder) {
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
    }
    
    /**
     * Sets the message in the builder.
     * @param builder the builder to set the message on
     */
    private void setMessage(final AlertDialog.Builder builder) {
        if (!TextUtils.isEmpty(mMessage)) {
            builder.setMessage(mMessage);
        }
    }
    
    @Override
    protected void onExecute() throws CommandException {
        String[] buttonTitles = getButtonTitles();
        // Indexes reported to the callback follow this count: the first two labels map to 0 and 1,
        // and cancel maps to buttonCount, so with two labels cancel reports 2.
        int buttonCount = buttonTitles.length; 
        if (MASHDebug.isEnabled()) {
            Log.d(TAG, "Showing dialog " + getTitle() + ": " + mMessage);
        }

        Context context = getAdapter().getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        setTitle(builder);
        setMessage(builder);

        // Only the first two labels get buttons, as positive and neutral; labels after index 1 are
        // ignored.
        if (buttonCount > 0) {
            // Set the positive button
            String positive = buttonTitles[0];
            // An empty label skips its button, but the index it would have reported is not reused
            // by another button.
            if (!TextUtils.isEmpty(positive)) {
                builder.setPositiveButton(positive, new SuccessClickListener(0));
            }

            // Set the neutral button
            if (buttonCount > 1) {
                String neutral = buttonTitles[1];
                if (!TextUtils.isEmpty(neutral)) {
                    builder.setNeutralButton(neutral, new SuccessClickListener(1));
                }
            }
        }

        // Set the negative button
        String negative = getCancelButtonTitle();
        if (!TextUtils.isEmpty(negative)) {
            // Cancel reports buttonCount, not a fixed index, so it never collides with a label
            // index; with labels ["Yes", "No", "Later"] cancel reports 3 even though "Later" is
            // never shown.
            builder.setNegativeButton(negative, new SuccessClickListener(buttonCount));
        }
        
        // Do not set any icon
        builder.setIcon(0);

        // show() can throw BadTokenException when the context's window is no longer valid; the
        // exception is caught so the command ends quietly, and no success or failure is reported
        // to the adapter.
        try {
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The user has navigated off this window. Don't display the dialog.
            if (MASHDebug.isEnabled()) {
                Log.e(TAG, "Not showing dialog because the window is stale", e);
            }
        }
    }

    /**
     * A button listener that calls the callback ID for a success with a preset
     * button index.
     *
     */
    private final class SuccessClickListener implements DialogInterface.OnClickListener {

        /**
         * The index of the button to return to the callback method.
         */
        private final int mButtonIndex;

        /**
         * Creates a button listener with the given index.
         * @param buttonIndex the button index to return to the callback method
         */
        SuccessClickListener(final int buttonIndex) {
            mButtonIndex = buttonIndex;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The preset index is reported; the dialog's own "which" value is not used, because it
            // is a button constant rather than a label position.
            getAdapter().setSuccess(mButtonIndex);
        }
    }

}
