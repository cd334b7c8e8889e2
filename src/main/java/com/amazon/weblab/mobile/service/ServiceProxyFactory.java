/*
 * Builds a ServiceProxy and returns it wrapped in a ServiceProxyGetAssignmentRateLimiter keyed by
 * the client identifier.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.metrics.IMobileWeblabMetricClient;
import com.amazon.weblab.mobile.service.ratelimiter.ServiceProxyGetAssignmentRateLimiter;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;

/**
 * This is a factory for creating a Service Proxy
 *
 */
public class ServiceProxyFactory {

    public static IServiceProxy createServiceProxy(final ITriggerRequestListener listener,
                                                   final IMobileWeblabClientAttributes attr,
                                                   final IMobileWeblabRuntimeConfiguration runtimeConf,
                                                   final IMobileWeblabMetricClient metricClient) {

        ServiceProxy proxy = new ServiceProxy(attr, runtimeConf, listener, metricClient);

        // attr was already checked by the ServiceProxy constructor, which throws
        // IllegalArgumentException for null before getIdentifier is reached.
        return new ServiceProxyGetAssignmentRateLimiter(proxy, attr.getIdentifier());
    }
}
