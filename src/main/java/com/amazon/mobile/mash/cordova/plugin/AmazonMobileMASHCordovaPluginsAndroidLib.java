/*
 * Cordova activity that, once created, loads the configured launch URL into its web view.
 */
package com.amazon.mobile.mash.cordova.plugin;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class AmazonMobileMASHCordovaPluginsAndroidLib extends CordovaActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadUrl(launchUrl);
  }
}
