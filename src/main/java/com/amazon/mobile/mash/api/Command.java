/*
 * The base of MASH commands. execute stores the adapter, then calls the subclass's onExecute.
 * onExecute reads the context and reports success or a MASHError through getAdapter, and the
 * adapter forwards those reports to Cordova's CallbackContext.
 */
package com.amazon.mobile.mash.api;

import android.content.Context;

import com.amazon.mobile.mash.error.MASHError;

import org.apache.cordova.CallbackContext;

/**
 * A native operation a page asks for. It runs against an {@link Adapter}, which gives it a context
 * and carries its result back to the page.
 */
public abstract class Command {
    private Adapter mAdapter;

    /** Runs the command; its result goes through the adapter. */
    public final void execute(final Adapter adapter) throws CommandException {
        // The adapter is set before onExecute so that getAdapter works inside it. Before the first
        // execute, getAdapter returns null; a later execute replaces the adapter.
        mAdapter = adapter;
        onExecute();
    }

    protected Adapter getAdapter() {
        return mAdapter;
    }

    protected abstract void onExecute() throws CommandException;

    /** Connects a command to the page's callback. */
    public static class Adapter {
        private final Context mContext;
        private final CallbackContext mCallbackContext;

        public Adapter(final Context context, final CallbackContext callbackContext) {
            mContext = context;
            mCallbackContext = callbackContext;
        }

        public Context getContext() {
            return mContext;
        }

        public void setSuccess() {
            mCallbackContext.success();
        }

        public void setSuccess(final int value) {
            mCallbackContext.success(value);
        }

        public void setFailure(final MASHError error) {
            // The error is sent as its JSON object, so the page's error callback receives a
            // structured value.
            mCallbackContext.error(error.toJSONObject());
        }
    }
}
