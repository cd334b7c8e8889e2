/*
 * Listens on the global event bus for foreground, background and crash events and records session
 * metrics through MetricsFactory. A foreground event stores the session start time and records
 * session count, app version and SDK version counters. A background event, or a crash while in the
 * foreground, closes the session with a UserSession event carrying cold start, length and crash
 * flags. Every crash also gets its own Crash event marked foreground or background.
 */
package com.landeza.wholefoodsmarket.metrics;

import android.os.Build;
import android.os.SystemClock;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.FileUtils;
import com.landeza.wholefoodsmarket.util.Supplier;

import javax.annotation.CheckForNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Records application user session metrics: sessions, session length, cold starts and crashes.
 */
public class UserSessionMetricsListener {

  private final WFMApplication application;
  private final MetricsFactory metricsFactory;

  private boolean isInForeground;
  /**
   * Stays true only until the first session end, so only the first UserSession event after process
   * start has ColdStart set to 1.
   */
  private boolean isColdStart = true;
  private long sessionStartTime;

  public UserSessionMetricsListener(WFMApplication application, EventBus globalEventBus, MetricsFactory metricsFactory) {
    this.application = application;
    globalEventBus.register(this);
    this.metricsFactory = metricsFactory;
  }

  @Subscribe
  public void onForegroundEvent(Events.ForegroundEvent event) {
    isInForeground = true;
    // This start time is later subtracted from SystemClock.elapsedRealtime(), so it has to come
    // from that same clock for session lengths to be correct.
    sessionStartTime = event.startTimeMs;
    recordAdoptionMetrics();
  }

  @Subscribe
  public void onBackgroundEvent(Events.BackgroundEvent event) {
    if (isInForeground) {
      // The session end is recorded before the flag is cleared; a repeated background event finds
      // the flag false and records nothing.
      recordSessionEnd(null);
      isInForeground = false;
    }
  }

  @Subscribe
  public void onCrashEvent(Events.CrashEvent event) {
    if (isInForeground) {
      // Record session end and crash event since we include crash info in the session event
      recordSessionEnd(event.throwable);
      recordCrash(true, event.throwable);
    } else {
      recordCrash(false, event.throwable);
    }
  }

  private void recordAdoptionMetrics() {
    // Increment count
    MetricsHelper.recordCounter(metricsFactory, "AppSessions", "Count", 1);

    // App Version
    String appVersion = AndroidUtils.getAppVersionMetric(application);
    MetricsHelper.recordCounter(metricsFactory, "AppVersion", appVersion, 1);

    // Android SDK version
    String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    MetricsHelper.recordCounter(metricsFactory, "AndroidSdkVersion", sdkVersion, 1);
  }

  private void recordSessionEnd(@CheckForNull Throwable throwable) {
    long currentTime = SystemClock.elapsedRealtime();

    // First app session upon install?
    if (DataStore.getBoolean("firstAppSession")) {
      DataStore.putBoolean("firstAppSession", false);
      MetricsHelper.recordTimer(metricsFactory, "FirstAppSessionTime", currentTime - sessionStartTime);
    }

    MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "UserSession");

    // Cold start?
    metricEvent.addCounter("ColdStart", isColdStart ? 1 : 0);
    isColdStart = false;

    // Session length in ms
    metricEvent.addTimer("Time", currentTime - sessionStartTime);

    // Crash?
    if (throwable != null) {
      metricEvent.addCounter("Crash", 1);
      MetricsHelper.annotate(metricEvent, throwable);
    } else {
      metricEvent.addCounter("Crash", 0);
    }

    // Cache size
    MetricsHelper.recordCounterAsync(application, "UserSession", "CacheSize", new Supplier<Double>() {
      @Override
      public Double get() {
        return Long.valueOf(FileUtils.getDirectorySize(application.getCacheDir())).doubleValue();
      }
    });

    metricsFactory.record(metricEvent);
  }

  private void recordCrash(boolean isForegroundCrash, Throwable throwable) {
    // Record crash status in background vs. foreground
    MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "Crash");
    // Exactly one of Background and Foreground is 1, so summing each one counts crashes by app
    // state.
    metricEvent.addCounter("Background", isForegroundCrash ? 0 : 1);
    metricEvent.addCounter("Foreground", isForegroundCrash ? 1 : 0);
    MetricsHelper.annotate(metricEvent, throwable);

    metricsFactory.record(metricEvent);
  }
}
