package com.amazon.mobile.mash.cordova.plugin;

public final class R {
  private R() {}
}
