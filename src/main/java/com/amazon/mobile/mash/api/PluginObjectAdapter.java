/*
 * Lets a command read its arguments when the page passes them as a JSON object of named fields;
 * JSON errors propagate.
 */
package com.amazon.mobile.mash.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command that takes its parameters as an object of named fields.
 */
public interface PluginObjectAdapter {

    void parseParameters(JSONObject parameters) throws JSONException;
}
