/*
 * One step of turning a navigation sequence into a fragment stack transaction; parse works on the
 * given state and may fail on bad JSON, encoding or navigation.
 */
package com.amazon.mobile.mash.api;

import com.amazon.mobile.mash.navigate.NavigationFailedException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Turns a sequence of navigation operations into navigations of a fragment stack transaction.
 */
interface NavStackParser {

    void parse(ParseState parseState) throws JSONException, UnsupportedEncodingException,
            NavigationFailedException;
}
