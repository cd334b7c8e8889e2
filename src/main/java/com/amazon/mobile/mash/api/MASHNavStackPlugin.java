/*
 * A Cordova plugin that lets web content manage a fragment navigation stack: set a bookmark, clear
 * history, signal that a page is ready to show, and run sequences of stack operations. Both
 * execute overloads map action names to private helpers. Each helper calls the fragment stack or
 * state handler from getMASHCordovaInterface and reports success or an MASHError on the callback.
 * A sequence is wrapped in a NavStackSequence, parsed into a FragmentStackTransaction and then
 * committed; onActivityResult can replay such a sequence later.
 */
package com.amazon.mobile.mash.api;

import android.content.Intent;
import android.util.Log;

import com.amazon.mobile.mash.error.MASHError;
import com.amazon.mobile.mash.navigate.FragmentStackTransaction;
import com.amazon.mobile.mash.navigate.NavigationFailedException;

import java.io.UnsupportedEncodingException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MASHNavStackPlugin extends MASHCordovaPlugin {

    public static final String SERVICE_NAME = "MASHNavStack";
    public static final String SEQUENCE_EXTRAS = "sequence";
    private static final String TAG = MASHNavStackPlugin.class.getSimpleName();
    /**
     * Callback of the latest PerformNavigationStackSequence call. processSequence reports errors
     * here rather than through a parameter, so errors from a sequence replayed in onActivityResult
     * also go here, and each new request replaces the earlier target.
     */
    private CallbackContext mNavStackSeqCallbackContext;

    @Override
    public boolean execute(final String action, final JSONArray args,
            CallbackContext callbackContext) {
        // Positional form: element 0 is the bookmark, and for sequences the whole array is the
        // operation list. The method returns false only for unknown actions; it returns true after
        // a JSON error because that error has already been sent on the callback.
        try {
            if ("SetBookmark".equals(action)) {
                setBookmark(args.getString(0), callbackContext);
            } else if ("PerformNavigationStackSequence".equals(action)) {
                // Stored before parsing because processSequence reads errors' destination from the
                // field.
                mNavStackSeqCallbackContext = callbackContext;
                performNavigationStackSequence(args);
            } else if ("PageIsReadyToDisplay".equals(action)) {
                pageIsReadyToDisplay(callbackContext);
            } else if ("ClearHistory".equals(action)) {
                // A missing element becomes null rather than throwing, so ClearHistory without an
                // argument passes null to the stack.
                clearHistory(args.optString(0, null), callbackContext);
            } else {
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse JSON", e);
            callbackContext.error(MASHError.INVALID_ARGUMENTS.toJSONObject());
        }
        return true;
    }

    /**
     * Keyed form of the same actions, reading "bookmark" and "operations" from the object.
     */
    @Override
    public boolean execute(String action, JSONObject args, CallbackContext callbackContext) {
        try {
            if ("SetBookmark".equals(action)) {
                setBookmark(args.getString("bookmark"), callbackContext);
            } else if ("PerformNavigationStackSequence".equals(action)) {
                mNavStackSeqCallbackContext = callbackContext;
                performNavigationStackSequence(args.getJSONArray("operations"));
            } else if ("PageIsReadyToDisplay".equals(action)) {
                pageIsReadyToDisplay(callbackContext);
            } else if ("ClearHistory".equals(action)) {
                clearHistory(args.optString("bookmark", null), callbackContext);
            } else {
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse JSON", e);
            callbackContext.error(MASHError.INVALID_ARGUMENTS.toJSONObject());
        }
        return true;
    }

    private void pageIsReadyToDisplay(final CallbackContext callbackContext) {
        try {
            getMASHCordovaInterface().getFragmentStack().pageIsReadyToDisplay();
            callbackContext.success();
        } catch (NavigationFailedException e) {
            Log.e(TAG, "Navigation Error : ", e);
            // A failure here is reported as UNKNOWN, while clearHistory reports NOT_SUPPORTED for
            // the same exception type.
            callbackContext.error(MASHError.UNKNOWN.toJSONObject());
        }
    }

    private void clearHistory(final String bookmark, final CallbackContext callbackContext) {
        try {
            getMASHCordovaInterface().getFragmentStack().clearHistory(bookmark);
            callbackContext.success();
        } catch (NavigationFailedException e) {
            Log.e(TAG, "Navigation Error : ", e);
            callbackContext.error(MASHError.NOT_SUPPORTED.toJSONObject());
        }
    }

    private void setBookmark(final String bookmark, final CallbackContext callbackContext)
            throws JSONException {
        getMASHCordovaInterface().getFragmentStateHandler().setBookmark(bookmark);
        callbackContext.success();
    }

    private void performNavigationStackSequence(final JSONArray operations)
            throws JSONException {
        // A JSONException from building the sequence escapes to execute, which reports it on that
        // call's callback.
        processSequence(new NavStackSequence(operations));
    }

    private void processSequence(final NavStackSequence sequence) {
        try {
            // The parser fills the transaction from the ParseState. commit is reached only if
            // parsing succeeds, so a sequence that fails part way leaves the transaction
            // uncommitted.
            final FragmentStackTransaction trx =
                    getMASHCordovaInterface().getFragmentStack().beginTransaction(this);
            final ParseState currentState = new ParseState(trx, sequence);
            NavStackParserImpl parser = new NavStackParserImpl();
            parser.parse(currentState);
            trx.commit();
        } catch (JSONException e) {
            Log.e(TAG, "MASH API can not do operation. Error: " + e.getMessage());
            mNavStackSeqCallbackContext.error(MASHError.INVALID_ARGUMENTS.toJSONObject());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "MASH API can not do operation. Error: " + e.getMessage());
            mNavStackSeqCallbackContext.error(MASHError.INVALID_ARGUMENTS.toJSONObject());
        } catch (NavigationFailedException e) {
            mNavStackSeqCallbackContext.error(MASHError.UNKNOWN.toJSONObject());
        }
    }

    /**
     * Handle activity result
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param intent      the intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this request and result code pair replays the sequence carried under
        // SEQUENCE_EXTRAS; any other result is ignored.
        if (requestCode == 10003
                && resultCode == 10001) {
            NavStackSequence sequence =
                    intent.getParcelableExtra(MASHNavStackPlugin.SEQUENCE_EXTRAS);
            processSequence(sequence);
        }
    }
}
