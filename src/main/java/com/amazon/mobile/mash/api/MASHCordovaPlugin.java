/*
 * Lets MASH plugins take named arguments. The string form of execute looks at the raw JSON and
 * sends an object to the JSONObject overload; anything else takes Cordova's usual JSONArray path.
 */
package com.amazon.mobile.mash.api;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of MASH plugins. A page calls an action either with an array of arguments, as Cordova
 * does, or with a single object of named arguments, which goes to
 * {@link #execute(String, JSONObject, CallbackContext)}.
 */
public abstract class MASHCordovaPlugin extends CordovaPlugin {

    @Override
    public boolean execute(final String action, final String rawArgs,
            final CallbackContext callbackContext) throws JSONException {
        // nextValue parses only the first JSON value. For example, "{\"url\":\"a\"}" gives a
        // JSONObject and "[1,2]" gives a JSONArray; empty input throws JSONException.
        final Object args = new JSONTokener(rawArgs).nextValue();
        if (args instanceof JSONObject) {
            return execute(action, (JSONObject) args, callbackContext);
        }
        // Cordova's default parses the raw string as an array and calls the JSONArray overload.
        return super.execute(action, rawArgs, callbackContext);
    }

    /**
     * Runs the action with named arguments.
     *
     * @return false if the plugin has no such action
     */
    public boolean execute(final String action, final JSONObject args,
            final CallbackContext callbackContext) throws JSONException {
        // The default for plugins with no named-argument actions, so Cordova treats such an action
        // as unknown.
        return false;
    }

    /** @return the MASH host of the web view this plugin serves */
    public MASHCordovaInterface getMASHCordovaInterface() {
        // The cast of Cordova's cordova field holds only when the plugin was initialized with an
        // object that implements both interfaces, such as MASHCordovaInterfaceAdapter; otherwise
        // it throws ClassCastException.
        return (MASHCordovaInterface) cordova;
    }
}
