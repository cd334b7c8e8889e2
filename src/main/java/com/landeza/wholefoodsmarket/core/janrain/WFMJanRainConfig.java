/*
 * Builds Janrain Jump settings for one of the two environments named by the JUMP_CONFIG enum.
 * getJanRainConfig is the only public entry point. Each call builds a new JumpConfig from one of
 * the two private builders, so callers never share or change a common instance. Both builders set
 * the same locale, sign-in type, flow name and form names. WFMJanRainManager passes the result to
 * Jump.init, with the environment taken from WFMConstants.JANRAIN_JUMP_CONFIG.
 */
package com.landeza.wholefoodsmarket.core.janrain;

public class WFMJanRainConfig {

    private WFMJanRainConfig() {
        // do not allow this class to be instantiated
    }

    /**
     * Maps the enum value to a freshly built settings object; a null config matches neither branch
     * and yields null.
     */
    public static com.janrain.android.JumpConfig getJanRainConfig(JUMP_CONFIG config) {
        com.janrain.android.JumpConfig janrainConfig = null;

        if (config == JUMP_CONFIG.DEV) {
            janrainConfig = getJanRainDevConfig();
        } else if (config == JUMP_CONFIG.PRODUCTION) {
            janrainConfig = getJanRainProdConfig();
        }
        return janrainConfig;
    }

    /**
     * Dev Config
     */
    private static com.janrain.android.JumpConfig getJanRainDevConfig() {
        // The dev settings differ from the prod settings only in the ids, the host and the flow
        // version.
        com.janrain.android.JumpConfig janrainSettings = new com.janrain.android.JumpConfig();

        janrainSettings.engageAppId = "YOUR_DEV_APP_ID";
        janrainSettings.captureDomain = "dev.grocer.example";
        janrainSettings.captureClientId = "YOUR_DEV_CLIENT_ID";
        janrainSettings.captureLocale = "en-US";

        janrainSettings.captureTraditionalSignInFormName = "userInformationForm";
        // With EMAIL, the username that WFMJanRainManager.performTraditionalSignIn passes is taken
        // as an email address.
        janrainSettings.traditionalSignInType = com.janrain.android.Jump.TraditionalSignInType.EMAIL;
        
        janrainSettings.captureAppId = "YOUR_DEV_CAPTURE_APP_ID";
        janrainSettings.captureFlowName = "standard_mobile";

        // Dev stays on this one fixed flow version, so flow changes reach it only when this value
        // is edited.
        janrainSettings.captureFlowVersion = "08f7b4ac-9c74-4ce2-ac37-5374cb978799";

        janrainSettings.captureSocialRegistrationFormName = "socialRegistrationForm";
        janrainSettings.captureTraditionalRegistrationFormName = "registrationForm";
        janrainSettings.captureEditUserProfileFormName = "editProfileForm";
        // With thin registration off, a first social sign-in is not registered straight away; Jump
        // reports it as the two-step registration error that SignInDialogCallback passes to
        // onTwoStepSocialRegistrationError.
        janrainSettings.captureEnableThinRegistration = false;

        janrainSettings.captureForgotPasswordFormName = "forgotPasswordForm";
        janrainSettings.captureResendEmailVerificationFormName = "resendVerificationForm";

        return janrainSettings;
    }

    /**
     * Production Config
     */
    private static com.janrain.android.JumpConfig getJanRainProdConfig() {
        com.janrain.android.JumpConfig janrainSettings = new com.janrain.android.JumpConfig();

        janrainSettings.engageAppId = "YOUR_PROD_APP_ID";
        janrainSettings.captureDomain = "users.grocer.example";
        janrainSettings.captureClientId = "YOUR_PROD_CLIENT_ID";
        janrainSettings.captureLocale = "en-US";

        janrainSettings.captureTraditionalSignInFormName = "userInformationForm";
        janrainSettings.traditionalSignInType = com.janrain.android.Jump.TraditionalSignInType.EMAIL;
        
        janrainSettings.captureAppId = "YOUR_PROD_CAPTURE_APP_ID";
        janrainSettings.captureFlowName = "standard_mobile";

        // HEAD makes production load the latest published flow version, unlike dev's fixed one.
        janrainSettings.captureFlowVersion = "HEAD";

        janrainSettings.captureSocialRegistrationFormName = "socialRegistrationForm";
        janrainSettings.captureTraditionalRegistrationFormName = "registrationForm";
        janrainSettings.captureEditUserProfileFormName = "editProfileForm";
        janrainSettings.captureEnableThinRegistration = false;

        janrainSettings.captureForgotPasswordFormName = "forgotPasswordForm";
        janrainSettings.captureResendEmailVerificationFormName = "resendVerificationForm";

        return janrainSettings;
    }

    /**
     * These are the two configurations for JanRain.
     */
    public enum JUMP_CONFIG {
        DEV, PRODUCTION
    }
}
