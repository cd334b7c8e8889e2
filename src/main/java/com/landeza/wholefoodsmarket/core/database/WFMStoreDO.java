/*
 * Describes one store as a row keyed by the string _id: address, contact and social links, hours,
 * region and metro names, and size. Its events come with it through an eager foreign collection,
 * while geo_location and distanceFromReferencePoint are plain fields that this table does not
 * store, so a freshly read row has them at null and 0.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WFMStoreDO implements Serializable {

	@DatabaseField(id = true, index = true)
	public String _id;

	@DatabaseField
	public String address;

	@DatabaseField
	public String address2;

	@DatabaseField
	public int blog_id;

	@DatabaseField
	public int bu;

	@DatabaseField
	public String city;

	@DatabaseField
	public String country;

	@DatabaseField
	public String cquest_contact;

	@DatabaseField
	public String display_name;

	/**
	 * Filled by ORMLite when the store is read, from WFMStoreEventDO rows whose foreign field
	 * refers to this store.
	 */
	@ForeignCollectionField(eager = true)
	public ForeignCollection<WFMStoreEventDO> event;

	@DatabaseField
	public String facebook;

	@DatabaseField
	public String facility;

	@DatabaseField
	public String fax;

	@DatabaseField
	public String flex;

	@DatabaseField
	public String flickr;

	@DatabaseField
	public String foursquare;

	public WFMStoreGeoPoint geo_location;

	@DatabaseField
	public String homestore;

	@DatabaseField
	public String hours;

	@DatabaseField
	public String map_blurb;

	@DatabaseField
	public String metro_area;

	@DatabaseField
	public String misc_info;

	@DatabaseField
	public String modified_dt;

	@DatabaseField
	public String name;

	@DatabaseField
	public String opened_dt;

	@DatabaseField
	public String order_url;

	@DatabaseField
	public String phone;

	@DatabaseField
	public String region;

	@DatabaseField
	public String sort_category;

	@DatabaseField
	public int square_feet;

	@DatabaseField
	public String state;

	@DatabaseField
	public String status;

	@DatabaseField
	public String tlc;

	@DatabaseField
	public String twitter;

	@DatabaseField
	public int vim_price_zone;

	@DatabaseField
	public String zip_code;

	// distance from a reference point; not persisted
	public float distanceFromReferencePoint = 0.0f;
}
