/*
 * Calls AuthenticationManager.register with the given Activity and MAP callback on a background
 * thread. The task itself returns null, so the sign-in result reaches the caller only through that
 * callback.
 */
package com.landeza.wholefoodsmarket.authentication;

import android.app.Activity;
import android.os.AsyncTask;

import com.amazon.identity.auth.device.api.Callback;

public class SignInTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final AuthenticationManager authenticationManager;
    private final Callback mapCallback;

    public SignInTask(Activity activity, AuthenticationManager authenticationManager, Callback mapCallback) {
        this.activity = activity;
        this.authenticationManager = authenticationManager;
        this.mapCallback = mapCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        authenticationManager.register(activity, mapCallback);
        return null;
    }
}
