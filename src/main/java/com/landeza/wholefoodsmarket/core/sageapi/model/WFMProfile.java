package com.landeza.wholefoodsmarket.core.sageapi.model;

/**
 * WFM API {@link WFMProfile} wrapper POJO for /profile resources .
 * 
 */
public class WFMProfile {

    /**
     * Mapped model; any nested part may be null when absent from the response.
     */
    private String[] addresses;
    private WFMCoreProfile core;
    private String[] preferences;
    private WFMPrograms programs;
    private WFMRelatedIds related_ids;

    /**
     * Get String[] addresses.
     * 
     * @return String[] addresses.
     */
    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    /**
     * Get Core profile.
     * 
     * @return {@link WFMCoreProfile}.
     */
    public WFMCoreProfile getCore() {
        return core;
    }

    public void setCore(WFMCoreProfile core) {
        this.core = core;
    }

    /**
     * Get the user Preferences.
     * 
     * @return String[] User Preferences.
     */
    public String[] getPreferences() {
        return preferences;
    }

    public void setPreferences(String[] preferences) {
        this.preferences = preferences;
    }

    /**
     * Get landeza programs.
     * 
     * @return WFMPrograms.
     */
    public WFMPrograms getPrograms() {
        return programs;
    }

    public void setPrograms(WFMPrograms programs) {
        this.programs = programs;
    }

    /**
     * Get Related Ids.
     * 
     * @return {@link WFMRelatedIds}.
     */
    public WFMRelatedIds getRelated_ids() {
        return related_ids;
    }

    public void setRelated_ids(WFMRelatedIds related_ids) {
        this.related_ids = related_ids;
    }

    @Override
    public String toString() {
        // Arrays print as type and identity hash, not their contents; nested objects use their own
        // toString, and core's includes personal data.
        return "ClassPojo [programs = " + programs + ", related_ids = " + related_ids + ", core = " + core
                + ", addresses = " + addresses + ", preferences = " + preferences + "]";
    }
}
