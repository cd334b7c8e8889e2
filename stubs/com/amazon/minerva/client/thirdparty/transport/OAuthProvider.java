package com.amazon.minerva.client.thirdparty.transport;

/**
 * Stand-in for the Minerva SDK's upload authentication (the SDK is not served; events go to the
 * log, so it is not asked).
 */
public interface OAuthProvider {

    String getAccessToken() throws Exception;
}
