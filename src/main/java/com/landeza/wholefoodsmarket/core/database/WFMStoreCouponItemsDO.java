/*
 * Holds one coupon offer: its titles, descriptions, image links, date strings, redemption messages
 * and flags, keyed by the string id. Each row can point to its WFMStoreCouponDO group through the
 * nullable foreign field, which is how the group's eager coupons collection finds it.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMStoreCouponItemsDO {
	/*
	 * define a foreign key to import into sub table
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	public WFMStoreCouponDO WFMStoreCouponDO;

	@DatabaseField
	public String confirmation_message;

	@DatabaseField
	public String display_date;

	@DatabaseField
	public String end_date;
	
	@DatabaseField
	public String et_image_url;

	/**
	 * Assigned key, not generated: it must be set, for example with setId, before the row is
	 * saved, and two items sharing an id cannot be stored as separate rows.
	 */
	@DatabaseField(id = true, index = true)
	public String id;
	
	@DatabaseField
	public String image_path;

	@DatabaseField
	public String image_url;

	@DatabaseField
	public String large_image_url;

	@DatabaseField
	public String layout_reference;

	@DatabaseField
	public String mobile_web_info;

	/**
	 * Dates are plain strings, so nothing here parses or compares them; this flag is stored on its
	 * own beside end_date.
	 */
	@DatabaseField
	public boolean no_expiration;

	@DatabaseField
	public String notes;
	
	@DatabaseField()
	public String offerType;

	@DatabaseField
	public String offer_description;

	@DatabaseField
	public String offer_url;

	/**
	 * Primitive boolean, so a new object holds false until set.
	 */
	@DatabaseField(canBeNull = true)
	public boolean redeemed;

	@DatabaseField
	public String selection_redemption_message;

	@DatabaseField
	public String start_date;

	@DatabaseField
	public String sub_title;

	@DatabaseField
	public String terms_and_conditions;
	
	@DatabaseField
	public String tile_footer;

	@DatabaseField
	public String title;

	/**
	 * Setters cover only some fields; the rest, such as image_url, offer_url and offerType, are
	 * written directly through the public fields.
	 */
	public void setDisplay_date(String display_date) {
		this.display_date = display_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public void setNo_expiration(boolean no_expiration) {
		this.no_expiration = no_expiration;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setOffer_description(String offer_description) {
		this.offer_description = offer_description;
	}

	public void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public void setTerms_and_conditions(String terms_and_conditions) {
		this.terms_and_conditions = terms_and_conditions;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
