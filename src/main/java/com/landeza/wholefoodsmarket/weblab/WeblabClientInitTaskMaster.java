package com.landeza.wholefoodsmarket.weblab;

import android.content.Context;

import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.util.TaskMaster;

/**
 * Produces a fresh init task per request, with the same context and authentication manager each
 * time, for the debouncer.
 */
public class WeblabClientInitTaskMaster implements TaskMaster<WeblabClientInitTask, IMobileWeblabClient> {
    private final Context context;
    private final AuthenticationManager authenticationManager;

    /**
     * @param context App context used to create the weblab directory
     * @param authenticationManager Authentication manager that provides the information to authorize
     * with Weblab
     */
    public WeblabClientInitTaskMaster(final Context context, final AuthenticationManager authenticationManager) {
        this.context = context;
        this.authenticationManager = authenticationManager;
    }

    @Override
    public WeblabClientInitTask newTask(CancellableCallback<IMobileWeblabClient> cancellableCallback) {
        return new WeblabClientInitTask(cancellableCallback, this.context, this.authenticationManager);
    }
}
