/*
 * Turns app foreground and background bus events into clickstream metrics sent through the Minerva
 * manager taken from the app component. A foreground event records app and SDK versions, then an
 * Application Start and a signed-in or not-signed-in foreground Start. A background event records
 * the matching Stops in reverse order. Sign-in state is read at each call, so a Start and its Stop
 * can land under different metric names if the user signs in or out between them.
 */
package com.landeza.wholefoodsmarket.metrics;

import android.os.Build;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens for when the application is moved to the foreground or background, and records click stream metrics about the app.
 */
public class UserSessionBusinessMetricsListener {
  private final WFMApplication application;
  private final AuthenticationManager authenticationManager;
  private final WfmMinervaManager minervaManager;

  /**
   * Starts false, so Stop metrics are only sent after a foreground event has been seen.
   */
  private boolean isInForeground;

  public UserSessionBusinessMetricsListener(
      WFMApplication application,
      EventBus globalEventBus,
      AuthenticationManager authenticationManager
  ) {
    this.application = application;
    globalEventBus.register(this);
    this.authenticationManager = authenticationManager;
    this.minervaManager = application.appComponent.getMinervaManager();
  }

  @Subscribe
  public void onForegroundEvent(Events.ForegroundEvent event) {
    isInForeground = true;
    recordAdoptionMetrics();
    recordClickstreamApplicationMetric("Start");
    recordClickstreamForegroundMetrics("Start");
  }

  @Subscribe
  public void onBackgroundEvent(Events.BackgroundEvent event) {
    // A background event with no foreground event before it records nothing, so repeated
    // background events emit one pair of Stops.
    if (isInForeground) {
      isInForeground = false;
      recordClickstreamForegroundMetrics("Stop");
      recordClickstreamApplicationMetric("Stop");
    }
  }

  private void recordAdoptionMetrics() {
    // App Version
    String appVersion = AndroidUtils.getAppVersionMetric(application);
    // App and SDK versions are sent again on every foreground event, not once per install.
    minervaManager.recordClickStreamMetric("AppVersion", appVersion);

    // Android SDK version
    String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    minervaManager.recordClickStreamMetric("AndroidSdkVersion", sdkVersion);
  }

  /**
   * Record clickstream metrics for foreground/background events signed-in or not
   */
  public void recordClickstreamForegroundMetrics(String recordingMethod) {
    if (authenticationManager.isAuthenticated()) {
      minervaManager.recordClickStreamMetric("SignedInApplicationForeground", recordingMethod);
    } else {
      minervaManager.recordClickStreamMetric("NotSignedInApplicationForeground", recordingMethod);
    }
  }

  /**
   * Record clickstream metrics for application start and stop
   */
  private void recordClickstreamApplicationMetric(String recordingMethod) {
    minervaManager.recordClickStreamMetric("Application", recordingMethod);
  }
}
