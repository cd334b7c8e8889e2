package com.janrain.android.engage.net.async;

import java.util.HashMap;

/**
 * Stand-in for Janrain Engage's {@code HttpResponseHeaders} (the Janrain sign-in SDK is not
 * served): the headers of the token URL's response, by name.
 */
public class HttpResponseHeaders extends HashMap<String, String> {
}
