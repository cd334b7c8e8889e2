/*
 * Holds a single terms-acceptance date string for the mobile app; toString prints it inside a
 * bracketed label, showing "null" when it is unset.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

public class WFMMobileApp {
    private String tcs_date_acceptance;

    public String getTcs_date_acceptance() {
        return tcs_date_acceptance;
    }

    public void setTcs_date_acceptance(String tcs_date_acceptance) {
        this.tcs_date_acceptance = tcs_date_acceptance;
    }

    @Override
    public String toString() {
        return "ClassPojo [tcs_date_acceptance = " + tcs_date_acceptance + "]";
    }
}
