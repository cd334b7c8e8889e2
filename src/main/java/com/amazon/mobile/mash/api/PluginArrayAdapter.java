/*
 * Lets a command read its arguments when the page passes them as a JSON array; JSON errors
 * propagate.
 */
package com.amazon.mobile.mash.api;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A command that takes its parameters as an array.
 */
public interface PluginArrayAdapter {

    void parseParameters(JSONArray parameters) throws JSONException;
}
