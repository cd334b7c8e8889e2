package com.amazon.weblab.mobile.experimental;

/**
 * Weblabs for the platform
 */
public enum PlatformWeblabs {
    /**
     * Both names fit the UPPERCASE_NAME_123456 format that WeblabClientWithNameValidation
     * requires.
     */
    MBM_MINERVA("WEBLAB_MWC_DROID_MINERVA_628822", "C", false),
    MBM_AUTOMATION("MWC_UI_AUTOMATION_522952", "C_Client", false);


    /**
     * Treatment names compared against assignments; isMinervaActive checks for T1.
     */
    public static final String C = "C", T1 = "T1", T2 = "T2", T3 = "T3", T4 = "T4", T5 = "T5";
    public static final String C_CLIENT = "C_Client";

    private String mWeblabName;
    private String mDefaultTreatment;
    /**
     * When true, PlatformWeblabsGlobalState serves the first treatment seen for the rest of the
     * run.
     */
    private final boolean mUpdateOnlyOnce;

    PlatformWeblabs(String weblabName, String defaultTreatment, boolean updateOnlyOnce) {
        this.mWeblabName = weblabName;
        this.mDefaultTreatment = defaultTreatment;
        this.mUpdateOnlyOnce = updateOnlyOnce;
    }

    /**
     * @return Weblab name
     */
    public String getWeblabName() {
        return mWeblabName;
    }

    /**
     * @return Weblab default treatment
     */
    public String getDefaultTreatment() {
        return mDefaultTreatment;
    }

    /**
     * @return whether the weblab's treatment is only set once per run
     */
    public boolean isUpdateOnlyOnce() {
        return mUpdateOnlyOnce;
    }

}
