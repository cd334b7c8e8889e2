package com.janrain.android;

/**
 * Stand-in for Janrain's {@code JumpConfig} (the Janrain sign-in SDK is not served): the settings
 * given to {@link Jump#init}; the stand-in only keeps them.
 */
public class JumpConfig {
    public String engageAppId;
    public String captureAppId;
    public String captureDomain;
    public String captureClientId;
    public String captureFlowName;
    public String captureFlowVersion;
    public String captureLocale;
    public boolean captureEnableThinRegistration;
    public String captureTraditionalSignInFormName;
    public String captureSocialRegistrationFormName;
    public String captureTraditionalRegistrationFormName;
    public String captureEditUserProfileFormName;
    public Jump.TraditionalSignInType traditionalSignInType;
    public String captureForgotPasswordFormName;
    public String captureResendEmailVerificationFormName;
}
