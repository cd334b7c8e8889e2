package com.landeza.wholefoodsmarket.core.janrain;

public class WFMJanRainConfig {

    private WFMJanRainConfig() {
        // do not allow this class to be instantiated
    }

    /**
     * Only DEV or PRODUCTION give settings. Any other value, including null, returns null.
     */
    public static com.janrain.android.n getJanRainConfig(JUMP_CONFIG config) {
        com.janrain.android.n janrainConfig = null;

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
    private static com.janrain.android.n getJanRainDevConfig() {
        // The dev settings differ from the prod settings only in the ids, the host and the f
        // value.
        com.janrain.android.n janrainSettings = new com.janrain.android.n();

        janrainSettings.a = "YOUR_DEV_APP_ID";
        janrainSettings.c= "dev.grocer.example";
        janrainSettings.d = "YOUR_DEV_CLIENT_ID";
        janrainSettings.g = "en-US";

        janrainSettings.i = "userInformationForm";
        janrainSettings.m = com.janrain.android.a_2.g.EMAIL;
        
        janrainSettings.b = "YOUR_DEV_CAPTURE_APP_ID";
        janrainSettings.e = "standard_mobile";

        // This value is passed through as is.
        janrainSettings.f = "08f7b4ac-9c74-4ce2-ac37-5374cb978799";

        janrainSettings.j = "socialRegistrationForm";
        janrainSettings.k = "registrationForm";
        janrainSettings.l = "editProfileForm";
        janrainSettings.h = false;

        janrainSettings.p = "forgotPasswordForm";
        janrainSettings.q = "resendVerificationForm";

        return janrainSettings;
    }

    /**
     * Production Config
     */
    private static com.janrain.android.n getJanRainProdConfig() {
        com.janrain.android.n janrainSettings = new com.janrain.android.n();

        janrainSettings.a = "YOUR_PROD_APP_ID";
        janrainSettings.c = "users.grocer.example";
        janrainSettings.d = "YOUR_PROD_CLIENT_ID";
        janrainSettings.g = "en-US";

        janrainSettings.i = "userInformationForm";
        janrainSettings.m = com.janrain.android.a_2.g.EMAIL;
        
        janrainSettings.b = "YOUR_PROD_CAPTURE_APP_ID";
        janrainSettings.e = "standard_mobile";

        // Prod uses the literal "HEAD" here, where dev uses a fixed id.
        janrainSettings.f = "HEAD";

        janrainSettings.j = "socialRegistrationForm";
        janrainSettings.k = "registrationForm";
        janrainSettings.l = "editProfileForm";
        janrainSettings.h = false;

        janrainSettings.p = "forgotPasswordForm";
        janrainSettings.q = "resendVerificationForm";

        return janrainSettings;
    }

    /**
     * These are the two configurations for JanRain.
     */
    public enum JUMP_CONFIG {
        DEV, PRODUCTION
    }
}
