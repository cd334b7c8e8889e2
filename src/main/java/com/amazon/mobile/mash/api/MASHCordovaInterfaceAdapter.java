/*
 * Wraps a MASHCordovaInterface so it can be passed wherever Cordova expects a CordovaInterface,
 * while it stays a MASHCordovaInterface for MASH code. Every method forwards to the wrapped host
 * unchanged; the only conversion is the cast in getActivity. Plugins that call
 * getMASHCordovaInterface get this adapter back and reach the host's navigation methods through
 * it.
 */
package com.amazon.mobile.mash.api;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.mobile.mash.navigate.FragmentStack;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Hands a MASH host to Cordova as its CordovaInterface. Cordova runs its work on the host's
 * activity, which must therefore be an AppCompatActivity.
 */
public class MASHCordovaInterfaceAdapter implements CordovaInterface, MASHCordovaInterface {
    /**
     * The wrapped host; every call ends up here.
     */
    private final MASHCordovaInterface mHost;

    public MASHCordovaInterfaceAdapter(final MASHCordovaInterface host) {
        mHost = host;
    }

    @Override
    public AppCompatActivity getActivity() {
        // The cast is unchecked. If the host's activity is not an AppCompatActivity, it fails here
        // with ClassCastException the first time Cordova asks for the activity.
        return (AppCompatActivity) mHost.getActivity();
    }

    @Override
    public Context getContext() {
        return mHost.getContext();
    }

    @Override
    public void startActivityForResult(final CordovaPlugin command, final Intent intent,
            final int requestCode) {
        // The plugin is forwarded with the request so the host can route the result back to it,
        // which HTMLFileInputDelegate relies on.
        mHost.startActivityForResult(command, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(final CordovaPlugin plugin) {
        // The host keeps this plugin as the receiver of the next activity result.
        mHost.setActivityResultCallback(plugin);
    }

    @Override
    public Object onMessage(final String id, final Object data) {
        return mHost.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return mHost.getThreadPool();
    }

    @Override
    public void requestPermission(final CordovaPlugin plugin, final int requestCode,
            final String permission) {
        mHost.requestPermission(plugin, requestCode, permission);
    }

    @Override
    public void requestPermissions(final CordovaPlugin plugin, final int requestCode,
            final String[] permissions) {
        mHost.requestPermissions(plugin, requestCode, permissions);
    }

    @Override
    public boolean hasPermission(final String permission) {
        // The answer comes from the host alone; nothing is cached here.
        return mHost.hasPermission(permission);
    }

    @Override
    public FragmentStack getFragmentStack() {
        return mHost.getFragmentStack();
    }

    @Override
    public FragmentStateHandler getFragmentStateHandler() {
        return mHost.getFragmentStateHandler();
    }

    @Override
    public FragmentStateHandler createFragmentStateHandler(final NavigationParameters params) {
        // This may return null when the host makes no handler, so callers must check.
        return mHost.createFragmentStateHandler(params);
    }

    @Override
    public Intent getModalLaunchIntent(final NavigationParameters params) {
        // This is null when the host has no modals.
        return mHost.getModalLaunchIntent(params);
    }

    @Override
    public void onUnhandledGoback() {
        // Forwarded so that the host decides what a back request past the stack does.
        mHost.onUnhandledGoback();
    }
}
