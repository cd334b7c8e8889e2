package io.branch.referral;

/**
 * Stand-in for the Branch SDK's session failure (the SDK is not served; the stand-in reports
 * none).
 */
public class BranchError {
}
