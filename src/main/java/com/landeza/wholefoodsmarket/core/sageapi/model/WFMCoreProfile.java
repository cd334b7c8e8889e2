package com.landeza.wholefoodsmarket.core.sageapi.model;

/**
 * WFM API{@link WFMCoreProfile} wrapper POJO for /profile resources, including core information for profile data.
 * 
 */
public class WFMCoreProfile {

    /**
     * Every value, including flags and dates, is kept as a string exactly as received; callers
     * parse as needed.
     */
    private String active;
    private String affinity_number;
    private String birthdate;
    private String date_created;
    private String date_updated;
    private String display_name;
    private String email;
    /**
     * A string, not a boolean, so its accepted values are whatever the service sends.
     */
    private String email_opt_out;
    private String first_name;
    private String gender;
    private String last_name;
    private String middle_name;
    private String phone_number;
    private String profile_id;
    private String profile_pic;
    private String store_primary_365;
    private String store_primary_wfm;
    private String zip;

    /**
     * @return Current status of this User.
     */
    public String getActive() {
        return active;
    }

    /**
     * @return Affinity number of this user.
     */
    public String getAffinity_number() {
        return affinity_number;
    }

    /**
     * @return Date of Birth {@code String} of the user.
     */
    public String getBirthdate() {
        return birthdate;
    }

    /**
     * @return The creation date of this user account.
     */
    public String getDate_created() {
        return date_created;
    }

    /**
     * @return The update date of user details.
     */
    public String getDate_updated() {
        return date_updated;
    }

    /**
     * @return The {@code String} User name that is displayed to others.
     */
    public String getDisplay_name() {
        return display_name;
    }

    /**
     * @return {@code String} with primary e-mail for the user.
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return Whether the user opted out of e-mails.
     */
    public String getEmail_opt_out() {
        return email_opt_out;
    }

    /**
     * @return The user's first name.
     */
    public String getFirst_name() {
        return first_name;
    }

    /**
     * @return The user's gender.
     */
    public String getGender() {
        return gender;
    }

    /**
     * @return The user's last name.
     */
    public String getLast_name() {
        return last_name;
    }

    /**
     * @return The user's middle name.
     */
    public String getMiddle_name() {
        return middle_name;
    }

    /**
     * @return The user's phone number.
     */
    public String getPhone_number() {
        return phone_number;
    }

    /**
     * 
     * @return The user's profile id.
     */
    public String getProfile_id() {
        return profile_id;
    }

    /**
     * @return The url to this profile pic.
     */
    public String getProfile_pic() {
        return profile_pic;
    }

    /**
     * @return The user's primary 365 store.
     */
    public String getStore_primary_365() {
        return store_primary_365;
    }

    /**
     * @return The user's primary WFM store.
     */
    public String getStore_primary_wfm() {
        return store_primary_wfm;
    }

    /**
     * @return The user's home zip code.
     */
    public String getZip() {
        return zip;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setAffinity_number(String affinity_number) {
        this.affinity_number = affinity_number;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public void setDate_updated(String date_updated) {
        this.date_updated = date_updated;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_opt_out(String email_opt_out) {
        this.email_opt_out = email_opt_out;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setStore_primary_365(String store_primary_365) {
        this.store_primary_365 = store_primary_365;
    }

    public void setStore_primary_wfm(String store_primary_wfm) {
        this.store_primary_wfm = store_primary_wfm;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Includes email, phone number, birthdate and other personal fields, so printing or
        // logging this string exposes them.
        return "ClassPojo [zip = " + zip + ", profile_id = " + profile_id + ", phone_number = " + phone_number
                + ", store_primary_365 = " + store_primary_365 + ", middle_name = " + middle_name
                + ", date_created = " + date_created + ", email_opt_out = " + email_opt_out + ", first_name = "
                + first_name + ", display_name = " + display_name + ", email = " + email + ", date_updated = "
                + date_updated + ", last_name = " + last_name + ", birthdate = " + birthdate + ", gender = " + gender
                + ", active = " + active + ", profile_pic = " + profile_pic + ", store_primary_wfm = "
                + store_primary_wfm + ", affinity_number = " + affinity_number + "]";
    }
}
