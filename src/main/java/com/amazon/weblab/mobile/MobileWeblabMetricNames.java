/*
 * Builds the names of the rate limiter's per-policy events by placing the policy name between a
 * fixed prefix and a suffix; for example, policy Burst with policyApplied gives
 * RateLimiter.Burst.Applied.
 */
package com.amazon.weblab.mobile;

/**
 * Names of the client's events that carry a variable part.
 */
public final class MobileWeblabMetricNames {

    private MobileWeblabMetricNames() {
    }

    public static String policyApplied(final String policyName) {
        return "RateLimiter." + policyName + ".Applied";
    }

    public static String policyAllowRequest(final String policyName) {
        return "RateLimiter." + policyName + ".AllowedRequest";
    }

    public static String policyDeniedRequest(final String policyName) {
        return "RateLimiter." + policyName + ".DeniedRequest";
    }
}
