package com.amazon.minerva.client.thirdparty.compliance;

/**
 * Stand-in for the Minerva SDK's usage collection setting (the SDK is not served): no events are
 * recorded while it is off.
 */
public interface UserControlVerifier {

    boolean isUsageCollectionEnabled();
}
