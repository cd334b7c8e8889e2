/*
 * Carries the transaction and sequence that NavStackParser implementations share while parsing. It
 * also offers parseParameters, which turns one JSON operation into NavigationParameters. Form
 * fields are URL-encoded as name=value pairs joined by '&', and then either become the POST body
 * or are appended to the URL's query.
 */
package com.amazon.mobile.mash.api;

import android.net.Uri;

import com.amazon.mobile.mash.navigate.FragmentStackTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the parsing of a navigation sequence stands: the sequence and the transaction its
 * operations go into.
 */
public class ParseState {
    private final FragmentStackTransaction mTransaction;
    private final NavStackSequence mSequence;

    public ParseState(final FragmentStackTransaction transaction, final NavStackSequence sequence) {
        mTransaction = transaction;
        mSequence = sequence;
    }

    public FragmentStackTransaction getTransaction() {
        return mTransaction;
    }

    public NavStackSequence getSequence() {
        return mSequence;
    }

    /**
     * Reads the page an operation opens: "url" (required), "method" ("GET" by default or "POST")
     * and "parameters", an object of form fields sent in the query of a GET or the body of a
     * POST.
     */
    public static NavigationParameters parseParameters(final JSONObject operation)
            throws JSONException, UnsupportedEncodingException {
        // getString throws JSONException when url is absent, so every operation must name its
        // page.
        String url = operation.getString("url");
        final String method = operation.optString("method", "GET");
        final JSONObject parameters = operation.optJSONObject("parameters");
        byte[] postData = null;
        if (parameters != null) {
            final StringBuilder form = new StringBuilder();
            for (final Iterator<String> names = parameters.keys(); names.hasNext();) {
                final String name = names.next();
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are both encoded, so {"q":"a b"} gives q=a+b; getString turns
                // non-string values such as numbers into text.
                form.append(URLEncoder.encode(name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameters.getString(name), "UTF-8"));
            }
            // Any method other than POST, in any letter case, puts the form into the query.
            if ("POST".equalsIgnoreCase(method)) {
                postData = form.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                // Uses '&' when the URL already has a query, so "/p?a=1" with form "b=2" becomes
                // "/p?a=1&b=2"; an empty parameters object appends a bare '?'.
                url += (url.indexOf('?') < 0 ? '?' : '&') + form.toString();
            }
        }
        // postData stays null for a GET and whenever there are no parameters.
        return NavigationParameters.Builder.withUri(Uri.parse(url)).withMethod(method)
                .withPostData(postData).build();
    }
}
