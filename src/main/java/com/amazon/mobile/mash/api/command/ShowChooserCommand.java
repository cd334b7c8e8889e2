package com.amazon.mobile.mash.api.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.mobile.mash.api.CommandException;
import com.amazon.mobile.mash.util.JsonArrayHelper;
import com.amazon.mobile.mash.util.JsonObjectHelper;
import com.amazon.mobile.mash.util.MASHDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a native chooser for the user. <br>
 * <br>
 * Format: <code>["groupName", "showChooser", {messageObject}]</code> <br>
 * or <code>["groupName", "showChooser", "alertTitle",
 * ["button1Label", "button2Label"], "cancelButtonLabel", "destructiveButtonLabel"]</code>
 * 
 */
public class ShowChooserCommand extends AbsShowCommand {

    private static final String TAG = ShowChooserCommand.class.getSimpleName();
    
    private String mCancelButtonTitle;
    private String mDestructiveButtonTitle;

    @Override
    public void setCancelButtonTitle(final String cancelButtonTitle) {
        mCancelButtonTitle = cancelButtonTitle;
    }
    
    public void setDestructiveButtonTitle(final String destructiveButtonTitle) {
        mDestructiveButtonTitle = destructiveButtonTitle;
    }
    
    /**
     * Supports the following parameters:
     * <ul>
     * <li> Parameter 0: the title of the chooser</li>
     * <li> Parameter 1: array of button labels</li>
     * <li> Parameter 2: the cancel button label</li>
     * <li> Parameter 3: the destructive button label</li>
     * </ul>
     */
    @Override
    public void parseParameters(final JSONArray parameters) throws JSONException {
        JsonArrayHelper helper = new JsonArrayHelper(parameters);
        setTitle(helper.getString(0));
        setButtonTitles(helper.getStringArray(1));
        setCancelButtonTitle(helper.getString(2));
        setDestructiveButtonTitle(helper.getString(3));        
    }
    
    /**
     * Supports the following parameters:
     * <ul>
     * <li> parameters.title : the title of the view</li>
     * <li> parameters.buttonTitles : Array of button labels. Optional</li>
     * <li> parameters.cancelButtonTitle : label of the cancel button. Optional</li>
     * <li> parameters.destructiveButtonTitle : label of the destructive button. Optional</li>
     * </ul>
     */
    @Override
    public void parseParameters(final JSONObject parameters) throws JSONException {
        JsonObjectHelper helper = new JsonObjectHelper(parameters);
        setTitle(helper.getString("title"));
        setButtonTitles(helper.getStringArray("buttonTitles"));
        setCancelButtonTitle(helper.getString("cancelButtonTitle"));     
        setDestructiveButtonTitle(helper.getString("destructiveButtonTitle"));
    }
    
    @Override
    protected void onExecute() throws CommandException {
    	final String[] buttonTitles = getButtonTitles();
    	int buttonCount = buttonTitles.length;
    	// Each label is parsed as HTML, so markup in a label is rendered and reserved characters
    	// must be escaped by the caller.
    	CharSequence[] items = new CharSequence[buttonCount];
        for (int i = 0; i < buttonTitles.length; i++) {
            items[i] = Html.fromHtml(buttonTitles[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getAdapter().getContext());
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
    	    builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dlg, int which) {
            // A list item reports its position in buttonTitles, from 0 to length - 1.
            getAdapter().setSuccess(which);
          }
        });
        
        if (!TextUtils.isEmpty(mCancelButtonTitle)) {
            builder.setNegativeButton(mCancelButtonTitle, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel reports buttonTitles.length, one past the last item; with three items
                    // it reports 3.
                    getAdapter().setSuccess(buttonTitles.length);
                }
                
            });
        }

        if (!TextUtils.isEmpty(mDestructiveButtonTitle)) {
            builder.setPositiveButton(mDestructiveButtonTitle, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The destructive button reports length + 1, so with three items it reports 4.
                    // It is attached as the positive button, and its index stays length + 1 even
                    // when no cancel button is shown.
                    getAdapter().setSuccess(buttonTitles.length + 1);
                }
                
            });
        }
        
        // Do not set any icon
        builder.setIcon(0);
        
        // Unlike ShowAlertCommand, a BadTokenException from show() is not caught here and
        // propagates out of onExecute.
        AlertDialog alert = builder.create();
        alert.show();

        if (MASHDebug.isEnabled()) {
            Log.i(TAG, "ShowChooser is showing dialog");
        }
    }
}
