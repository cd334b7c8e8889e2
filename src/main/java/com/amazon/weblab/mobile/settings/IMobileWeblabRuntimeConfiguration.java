package com.amazon.weblab.mobile.settings;

/**
 * Runtime settings of a weblab client.
 */
public interface IMobileWeblabRuntimeConfiguration extends ICacheConfiguration {

    MobileWeblabCachePolicyType getCachePolicy();

    /**
     * @return how long a treatment stays valid when the service gives no time to live
     */
    Interval getTtl();

    /**
     * @return the number of extra attempts of a failed service call
     */
    int getNetworkRetries();

    /**
     * @return the number of threads that run the client's asynchronous calls
     */
    int getMaxDegreeOfParallelism();

    /**
     * @return the directory where the treatments are stored
     */
    String getDirectory();

    MobileWeblabServiceEndpoint getEndpoint();

    boolean isCleanUpAtInitEnabled();

    boolean isUpdateAtInitEnabled();
}
