/*
 * Lets a subclass supply the PluginManager that Cordova's web view uses. The web view engine calls
 * installPluginManager during Cordova's initialization. That method builds a manager through
 * createPluginManager from a copy of Cordova's plugin entries. It then writes the manager by
 * reflection into CordovaWebViewImpl's private pluginManager field, so the view and the engine
 * share one manager.
 */
package com.amazon.mobile.mash;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Cordova's web view with a say over its plugin manager: the manager that
 * {@link #createPluginManager} returns serves the view and its engine.
 */
public class MASHCordovaWebViewImpl extends CordovaWebViewImpl {

    public MASHCordovaWebViewImpl(final CordovaWebViewEngine engine) {
        super(engine);
    }

    /**
     * The override point. The default builds a plain PluginManager from the given entries, just as
     * Cordova does.
     */
    protected PluginManager createPluginManager(final CordovaWebView cordovaWebView,
            final CordovaInterface cordovaInterface, final List<PluginEntry> pluginEntries) {
        return new PluginManager(cordovaWebView, cordovaInterface, pluginEntries);
    }

    /**
     * Called by the {@link MASHWebViewEngine} while Cordova initializes this view. Cordova makes
     * its own PluginManager there and keeps it in a private field, so the field is set to the one
     * {@link #createPluginManager} makes from the same plugins.
     *
     * @return the manager the engine is to use
     */
    PluginManager installPluginManager(final CordovaInterface cordovaInterface,
            final PluginManager cordovaManager) {
        // The entries are copied into a new list so the new manager does not share Cordova's list
        // object.
        final PluginManager manager = createPluginManager(this, cordovaInterface,
                new ArrayList<PluginEntry>(cordovaManager.getPluginEntries()));
        try {
            // This depends on the Cordova superclass declaring a field named pluginManager. When
            // it does not, initialization fails with IllegalStateException.
            final Field field = CordovaWebViewImpl.class.getDeclaredField("pluginManager");
            field.setAccessible(true);
            field.set(this, manager);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("This Cordova version keeps no pluginManager field", e);
        }
        return manager;
    }
}
