package com.amazon.minerva.client.thirdparty.compliance;

/**
 * Stand-in for the Minerva SDK's child profile check (the SDK is not served): no events are
 * recorded for a child profile.
 */
public interface ChildProfileVerifier {

    boolean isChildProfile();
}
