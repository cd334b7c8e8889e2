/*
 * Forwards metric events from the mash metrics interface to the thirdparty MetricsFactory. Each
 * event becomes a one-count counter, named by the event's metric value, under its sanitized
 * service and method names.
 */
package com.landeza.wholefoodsmarket.metrics;

import android.net.Uri;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.mobile.mash.metrics.AbsMetricSender;
import com.amazon.mobile.mash.metrics.MetricEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMASHMetricSender extends AbsMetricSender {
  private static final Logger LOGGER = LoggerFactory.getLogger(SMASHMetricSender.class);
  
  private MetricsFactory metricsFactory = getMetricsFactory();

  private static MetricsFactory getMetricsFactory() {
    return new MetricsFactory();
  }

  @Override
  public void sendEvent(final MetricEvent metricEvent) {
    if (metricsFactory == null) {
      metricsFactory = getMetricsFactory();
    }
    LOGGER.debug("Sending metric event: " + metricEvent);
    com.amazon.client.metrics.thirdparty.MetricEvent event =
        metricsFactory.createMetricEvent(
            sanitize(metricEvent.getServiceName()),
            sanitize(metricEvent.getMethodName())
    );
    
    // The metric value is used as the counter name, not as a number; every event adds exactly 1 to
    // it.
    event.addCounter(metricEvent.getMetricValue(), 1);
    metricsFactory.record(event);
  }

  @Override
  public MetricEvent obtainEvent(Uri url) {
    // The URL is ignored; the superclass's parameterless obtainEvent supplies the event.
    return super.obtainEvent();
  }
}
