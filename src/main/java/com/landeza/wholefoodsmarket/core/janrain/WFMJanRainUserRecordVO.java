/*
 * Plain holder of a Janrain user's account fields. Any field may be null, and the no-argument
 * constructor leaves them all null.
 */
package com.landeza.wholefoodsmarket.core.janrain;

/**
 * A Janrain user record as the app uses it: email, given and family name, display name, the
 * password of a new account, and the user's Janrain id (jid).
 */
public class WFMJanRainUserRecordVO {

    private String email;
    private String givenName;
    private String familyName;
    private String displayName;
    /**
     * Has no setter, like jid, so both can be set only through a constructor.
     */
    private String password;
    private String jid;

    public WFMJanRainUserRecordVO() {
    }

    /** A record of a new account, before it has a Janrain id. */
    public WFMJanRainUserRecordVO(String email, String givenName, String familyName, String displayName,
            String password) {
        // The Janrain id stays null here. The profile lookup in WFMJanRainUUIDconverter treats a
        // record without one as having no user and sends nothing.
        this(email, givenName, familyName, displayName, password, null);
    }

    public WFMJanRainUserRecordVO(String email, String givenName, String familyName, String displayName,
            String password, String jid) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.displayName = displayName;
        this.password = password;
        this.jid = jid;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPassword() {
        return password;
    }

    public String getJid() {
        return jid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
