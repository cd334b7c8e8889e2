package com.amazon.identity.auth.device.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;

/**
 * Stand-in for the sign-in SDK's result future (the SDK is not served). The account is kept on the
 * device, so each call completes at once: {@link #get()} gives the result bundle or throws
 * {@link MAPCallbackErrorException} with the error bundle, and the call's callback, if any, gets
 * the same bundle on the main thread.
 */
public final class MAPFuture<T> implements Future<T> {

    /** Error bundle keys, as the app's callbacks read them. */
    static final String ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    static final String ERROR_MESSAGE = "com.amazon.dcp.sso.ErrorMessage";

    private final T result;
    private final Bundle errorBundle;

    private MAPFuture(@CheckForNull T result, @CheckForNull Bundle errorBundle) {
        this.result = result;
        this.errorBundle = errorBundle;
    }

    static MAPFuture<Bundle> succeeded(final Bundle result, @CheckForNull final Callback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
        }
        return new MAPFuture<>(result, null);
    }

    static MAPFuture<Bundle> failed(final Bundle errorBundle, @CheckForNull final Callback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(errorBundle));
        }
        return new MAPFuture<>(null, errorBundle);
    }

    static Bundle errorBundle(int errorCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(ERROR_CODE, errorCode);
        bundle.putString(ERROR_MESSAGE, message);
        return bundle;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (errorBundle != null) {
            throw new MAPCallbackErrorException(errorBundle);
        }
        return result;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
        return get();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
