/*
 * Describes a MASH host through two groups of methods. The Cordova methods are forwarded by
 * MASHCordovaInterfaceAdapter to satisfy CordovaInterface. The navigation methods give plugins the
 * fragment stack, page state handlers, modal intents and a hook for back navigation that goes past
 * the stack.
 */
package com.amazon.mobile.mash.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.mobile.mash.navigate.FragmentStack;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaPlugin;

/**
 * What a MASH host (a web fragment) offers its web view and plugins: Cordova's services, and the
 * fragment stack it lives on. Cordova's own CordovaInterface wants an AppCompatActivity from
 * getActivity, which a fragment cannot give, so a host reaches Cordova through
 * {@link MASHCordovaInterfaceAdapter}.
 */
public interface MASHCordovaInterface {

    /**
     * This may be any Activity; the adapter casts it to AppCompatActivity when Cordova asks for
     * it.
     */
    Activity getActivity();

    Context getContext();

    /** Starts the activity; its result goes to the plugin. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /**
     * Names the plugin that is to receive the next activity result.
     */
    void setActivityResultCallback(CordovaPlugin plugin);

    Object onMessage(String id, Object data);

    /**
     * The pool on which Cordova plugins run background work.
     */
    ExecutorService getThreadPool();

    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);

    FragmentStack getFragmentStack();

    /** @return the handler of the host's own page history */
    FragmentStateHandler getFragmentStateHandler();

    /** @return a new handler that loads the parameters, or null if the host makes none */
    FragmentStateHandler createFragmentStateHandler(NavigationParameters params);

    /** @return the intent that opens the parameters in a modal, or null without modals */
    Intent getModalLaunchIntent(NavigationParameters params);

    /** Told when a page asks to go back further than the fragment stack holds. */
    void onUnhandledGoback();
}
