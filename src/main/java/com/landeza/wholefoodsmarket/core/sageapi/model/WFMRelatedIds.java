/*
 * Holds two external identifiers linked to a profile as plain strings, with getters, setters and a
 * toString that prints both, showing "null" for any that is unset.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

public class WFMRelatedIds {

    private String janrain;
    private String salesforce;

    /**
     * @return Janrain
     */
    public String getJanrain() {
        return janrain;
    }

    /**
     * @return salesforce id
     */
    public String getSalesforce() {
        return salesforce;
    }

    public void setJanrain(String janrain) {
        this.janrain = janrain;
    }

    public void setSalesforce(String salesforce) {
        this.salesforce = salesforce;
    }

    @Override
    public String toString() {
        return "ClassPojo [janrain = " + janrain + ", salesforce = " + salesforce + "]";
    }
}
