/*
 * Runs a JSON navigation sequence step by step against the transaction held by a ParseState. A
 * static table, filled once in the class initializer, maps each "op" name to an Operation. parse
 * pulls elements from the sequence in order, looks up each op and performs it immediately. The
 * back-stack, forward and replace operations delegate to the transaction, while the modal ones
 * start or finish activities through the transaction's CordovaInterface. An unknown op stops
 * parsing with an exception, and parse does not undo the steps already performed.
 */
package com.amazon.mobile.mash.api;

import android.app.Activity;
import android.content.Intent;

import com.amazon.mobile.mash.navigate.NavigationFailedException;
import com.amazon.mobile.mash.transition.Transition;
import com.amazon.mobile.mash.transition.TransitionParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Default implementation of {@link NavStackParser} */
final class NavStackParserImpl implements NavStackParser {
    /**
     * Keyed by the "op" string; it is written only by the static block below and afterwards only
     * read by parse.
     */
    private static final Map<String, Operation> ALL_OPERATIONS = new HashMap<String, Operation>();

    private static void add(final String opName, final Operation op) {
        // A repeated name would replace the earlier entry, since HashMap.put overwrites.
        ALL_OPERATIONS.put(opName, op);
    }
    
    static {
        add("back", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op) throws JSONException,
                    NavigationFailedException {
                // getInt throws JSONException if backAmount is missing or not a number, so the
                // transaction is not touched.
                final int backAmount = op.getInt("backAmount");

                state.getTransaction().back(backAmount);
            }
        });

        add("backToBookmark", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op) throws JSONException,
                    NavigationFailedException {
                // A missing bookmark key throws before backToBookmark is called.
                final String bookmarkName = op.getString("bookmark");

                state.getTransaction().backToBookmark(bookmarkName);
            }
        });

        add("backToModalRoot", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op)
                    throws NavigationFailedException {
                state.getTransaction().backToRoot();
            }
        });

        add("replace", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op) throws JSONException,
                    UnsupportedEncodingException, NavigationFailedException {
                final NavigationParameters params = ParseState.parseParameters(op);

                state.getTransaction().replace(params);
            }
        });

        add("forward", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op) throws JSONException,
                    UnsupportedEncodingException, NavigationFailedException {
                // opt returns null when transitionEffect is absent, and the parser receives that
                // value as it is.
                final Transition transition = TransitionParser.parse(
                        state.getTransaction().getTransitionFactory(),
                        op.opt("transitionEffect"));

                // Check if we should block user interaction
                int timeout = 0;
                String waitMessage = null;

                JSONObject blockUserInteraction = op.optJSONObject("blockUserInteraction");
                if (blockUserInteraction != null) {
                    // Without a blockUserInteraction object the defaults stay at timeout 0 and no
                    // wait message; inside it, a missing timeout also reads as 0 and a missing
                    // waitMessage as null.
                    timeout = blockUserInteraction.optInt("timeout");
                    waitMessage = blockUserInteraction.optString("waitMessage", null);
                }

                final NavigationParameters params = ParseState.parseParameters(op);

                state.getTransaction().forward(params, transition, timeout, waitMessage);
            }
        });

        add("modalClose", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op) {
                final Activity activity = state.getTransaction().getCordovaInterface().getActivity();

                final Intent intent = new Intent();
                // The sequence is parcelled together with its current position, because
                // NavStackSequence writes both the array and mPosition.
                intent.putExtra("sequence", state.getSequence());

                // result code for returning from a modal
                activity.setResult(10001, intent);
                activity.finish();
            }
        });

        add("modalOpen", new Operation() {
            @Override
            public void perform(final ParseState state, final JSONObject op)
                    throws UnsupportedEncodingException, JSONException {
                final NavigationParameters params = ParseState.parseParameters(op);
                final Intent intent = state.getTransaction().getCordovaInterface()
                        .getModalLaunchIntent(params);
                if (intent == null) {
                    // This exception is unchecked, so it propagates out of parse even though
                    // perform does not declare it.
                    throw new UnsupportedOperationException(
                        "This app does not support modal dialogs");
                }
                // request code for opening a modal
                state.getTransaction().startActivityForResult(intent, 10003);
            }
        });
    }

    @Override
    public void parse(final ParseState parseState) throws JSONException,
            UnsupportedEncodingException, NavigationFailedException {
        final NavStackSequence sequence = parseState.getSequence();

        JSONObject operationObject = null;
        // nextElement advances the position before returning. So in
        // [{"op":"back","backAmount":2},{"op":"jump"}], back(2) runs first, and then the error
        // names element #1.
        while ((operationObject = sequence.nextElement()) != null) {
            // Every element must carry a string op; a missing key throws JSONException.
            final String operationName = operationObject.getString("op");
            final Operation operation = ALL_OPERATIONS.get(operationName);
            if (operation == null) {
                throw new IllegalArgumentException("Unknown operation '" + operationName
                    + "' in element #" + sequence.position() + ": "
                    + operationObject.toString());
            }
            operation.perform(parseState, operationObject);
        }
    }

    /** Internal representation of a single operation in a sequence. */
    private interface Operation {
        void perform(ParseState state, JSONObject operation) throws JSONException,
                UnsupportedEncodingException, NavigationFailedException;
    }
}
