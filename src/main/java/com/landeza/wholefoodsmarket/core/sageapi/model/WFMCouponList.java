/*
 * Wraps a list of coupons with a pid, a numeric _id and an offer type, each marked @Expose for
 * Gson. Reading the coupons sorts the stored list in place, putting unredeemed coupons before
 * redeemed ones.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WFMCouponList implements Serializable{

    private static final long serialVersionUID = 2520640779687082780L;

    @Expose
    private List<WFMCouponItem> coupons;
    @Expose
    private String pid;
    @Expose
    private Integer _id;
    @Expose
    private String offerType;

    /**
     * Starts with an empty list, so a new object returns an empty list rather than null;
     * setCouponItems can still store null, hence the check below.
     */
    public WFMCouponList() {
        coupons = new ArrayList<WFMCouponItem>();
    }
    /**
     * Coupon List Items as {@link WFMCouponItem}, sorted.
     * 
     * @return List {@code List<WFMCouponItem>}.
     */
    public List<WFMCouponItem> getCouponItems() {
        if (coupons != null) {
            // Sorts the stored list itself rather than a copy, so every holder of that list sees
            // the new order; the sort is stable, so coupons with the same redeemed status keep
            // their order.
            Collections.sort(coupons);
        }
        return coupons;
    }
    
    public void setCouponItems(List<WFMCouponItem> coupons) {
        this.coupons = coupons;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }
    
    public String getofferType() {
        return offerType;
    }

    public void setofferType(String offerType) {
        this.offerType = offerType;
    }

}
