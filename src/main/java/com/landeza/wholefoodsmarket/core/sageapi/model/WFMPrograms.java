/*
 * Wraps the mobile app record of a profile; toString embeds that record's own toString, or "null"
 * when it is unset.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

public class WFMPrograms {
    private WFMMobileApp wfm_mobile_app;

    public WFMMobileApp getWfm_mobile_app() {
        return wfm_mobile_app;
    }

    public void setWfm_mobile_app(WFMMobileApp wfm_mobile_app) {
        this.wfm_mobile_app = wfm_mobile_app;
    }

    @Override
    public String toString() {
        return "ClassPojo [wfm_mobile_app = " + wfm_mobile_app + "]";
    }
}
