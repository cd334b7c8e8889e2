package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * WFM API {@link WFMCouponItem} wrapper POJO for /coupons resources,List of current WFM coupons and deals
 * 
 */
public class WFMCouponItem implements Serializable,Comparable {

    /**
     * Fixed so serialized instances stay readable while the class changes compatibly.
     */
    private static final long serialVersionUID = 2310640779687082781L;
    @Expose
    public String confirmation_message;
    @Expose
    public String display_date;
    @Expose
    private String end_date;
    @Expose
    private String et_image_url;
    @Expose
    private String id;
    @Expose
    private String image_path;
    @Expose
    private String image_url;
    /**
     * Primitive boolean, so a missing value reads as false (unredeemed) and the item sorts first.
     */
    @Expose
    public boolean is_redeemed;
    @Expose
    private String large_image_url;
    @Expose
    public String layout_reference;
    @Expose
    private String mobile_web_info;
    /**
     * Boxed, unlike is_redeemed, so a missing value stays null; unboxing it directly throws.
     */
    @Expose
    private Boolean no_expiration;
    @Expose
    public String notes;
    @Expose
    private String offerType;
    @Expose
    private String offer_description;
    @Expose
    private String offer_url;
    @Expose
    public String selection_redemption_message;
    @Expose
    private String start_date;
    @Expose
    private String sub_title;
    @Expose
    private String terms_and_conditions;
    @Expose
    public String tile_footer;
    @Expose
    private String title;

    /**
     * Get the Unique Identifier of Coupon Item {@link WFMCouponItem} .
     * 
     * @return String Unique Identifier of Coupon Item {@link WFMCouponItem}.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getSelection_redemption_message() {
        return selection_redemption_message;
    }

    public void setSelection_redemption_message(String selection_redemption_message) {
        this.selection_redemption_message = selection_redemption_message;
    }

    public String getConfirmation_message() {
        return confirmation_message;
    }

    public void setIsRedeemed(boolean is_redeemed) {
        this.is_redeemed = is_redeemed;
    }
    public boolean getIsRedeemed() {
        return is_redeemed;
    }

    // Redeemed coupons sort after unredeemed ones.
    @Override
    public int compareTo(Object another) {
    	
    	// Assumes the other object is a WFMCouponItem; anything else throws ClassCastException.
    	WFMCouponItem coupon= (WFMCouponItem) another;
    	// Only redemption state is compared, so all unredeemed items tie, as do all redeemed ones;
    	// a stable sort keeps their received order.
    	if(is_redeemed==true && coupon.getIsRedeemed()== false)
    		return 1;
    	else if(is_redeemed==false && coupon.getIsRedeemed()== true)
    		return -1;
    	else
    		return 0;
	}

    public void setConfirmation_message(String confirmation_message) {
        this.confirmation_message = confirmation_message;
    }

    public String getDisplay_date() {
        return display_date;
    }

    public void setDisplay_date(String display_date) {
        this.display_date = display_date;
    }
    
    /**
     * Get the Display title of Coupon description {@link WFMCouponItem} .
     * 
     * @return String Display title of Coupon description{@link WFMCouponItem}.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the sub_title of Coupon description {@link WFMCouponItem} .
     * 
     * @return String Display sub_title of Coupon description{@link WFMCouponItem}.
     */
    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    /**
     * Get the description of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String Description of Coupon {@link WFMCouponItem}.
     */
    public String getOffer_description() {
        return offer_description;
    }

    public void setOffer_description(String offer_description) {
        this.offer_description = offer_description;
    }

    /**
     * Get the mobile_web_info of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String description of mobile_web_info {@link WFMCouponItem}.
     */
    public String getMobile_web_info() {
        return mobile_web_info;
    }

    public void setMobile_web_info(String mobile_web_info) {
        this.mobile_web_info = mobile_web_info;
    }

    /**
     * Get the Terms and Conditions of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String Terms and Conditions of Coupon {@link WFMCouponItem}.
     */
    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public void setTerms_and_conditions(String terms_and_conditions) {
        this.terms_and_conditions = terms_and_conditions;
    }

    /**
     * Get the offerType of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String offerType of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    /**
     * Get the Redeem URL of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String Redeem URL of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getOffer_url() {
        return offer_url;
    }

    public void setOffer_url(String offer_url) {
        this.offer_url = offer_url;
    }

    /**
     * Get the Start Date of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String Start Date of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    /**
     * Get the End Date of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String End Date of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * Get the et_image_url of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String et_image_url of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getEt_image_url() {
        return et_image_url;
    }

    public void setEt_image_url(String et_image_url) {
        this.et_image_url = et_image_url;
    }

    /**
     * Get the large Image URL of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String large Image URL of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getLarge_image_url() {
        return large_image_url;
    }

    public void setLarge_image_url(String large_image_url) {
        this.large_image_url = large_image_url;
    }

    /**
     * Get the Image URL of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String Image URL of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Get the Image Path of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return String ImagePath of Coupon and Deals {@link WFMCouponItem}.
     */
    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    /**
     * Get the no_expiration of Coupon and Deals {@link WFMCouponItem} .
     * 
     * @return Boolean no_expiration of Coupon and Deals {@link WFMCouponItem}.
     */
    public Boolean getNo_expiration() {
        return no_expiration;
    }

    public void setNo_expiration(Boolean no_expiration) {
        this.no_expiration = no_expiration;
    }

    public String getTile_footer() {
        return tile_footer;
    }

    public void setTile_footer(String tile_footer) {
        this.tile_footer = tile_footer;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLayout_reference() {
        return layout_reference;
    }

    public void setLayout_reference(String layout_reference) {
        this.layout_reference = layout_reference;
    }

    @Override
    public String toString() {
        // Omits the public notes-free fields' separators consistently except display_date, which
        // is appended with no " = ".
        final StringBuilder sb = new StringBuilder();
        sb.append("id = ").append(id);
        sb.append(", Redeemed = ").append(is_redeemed);
        sb.append(", offerType = ").append(offerType);
        sb.append(", title = ").append(title);
        sb.append(", sub_title = ").append(sub_title);
        sb.append(", offer_description = ").append(offer_description);
        sb.append(", mobile_web_info = ").append(mobile_web_info);
        sb.append(", terms_and_conditions = ").append(terms_and_conditions);
        sb.append(", offer_url = ").append(offer_url);
        sb.append(", start_date = ").append(start_date);
        sb.append(", end_date = ").append(end_date);
        sb.append(", et_image_url = ").append(et_image_url);
        sb.append(", large_image_url = ").append(large_image_url);
        sb.append(", image_url = ").append(image_url);
        sb.append(", image_path = ").append(image_path);
        sb.append(", no_expiration = ").append(no_expiration);
        sb.append(", selection_redemption_message = ").append(selection_redemption_message);
        sb.append(", confirmation_message = ").append(confirmation_message);
        sb.append(", layout_reference = ").append(layout_reference);
        sb.append(", tile_footer = ").append(tile_footer);
        sb.append(", notes = ").append(notes);
        sb.append(", display_date").append(display_date);
        return sb.toString();
    }
}
