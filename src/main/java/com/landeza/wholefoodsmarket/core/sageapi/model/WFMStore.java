/*
 * Holds one store's address, contact, size and coordinate fields, with a distance that the caller
 * sets from some reference point. Fields marked Expose are the ones Gson handles when it is built
 * to require that annotation. compareTo sorts stores nearest first by that distance, while equals
 * and hashCode identify a store by _id alone. A caller therefore has to set each store's distance
 * before sorting.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFMStore implements Serializable, Comparable<WFMStore> {
	private static final long serialVersionUID = 2310640779687082782L; // change it when you change the data model
	/**
	 * Public and without the Expose annotation, unlike the fields below. equals and hashCode both
	 * dereference it, so it must be set before either is used.
	 */
	public String _id;
	@Expose
	private String tlc, name, address, zipchar, city, state, country, facility, phone, hours, region, status, metro_area;
	@Expose
	private Integer sq_feet;
	@Expose
	private Double lat, lon;
	@Expose
	private List<String> yelp = new ArrayList<>();
	@Expose
	private Pos pos;
	/**
	 * Both fields lack Expose, so Gson with that requirement neither reads nor writes them; they
	 * stay 0f and null until their setters run.
	 */
	private float distanceFromReferenceLocation;
	private String distanceWithUnits;

	/**
	 * Orders stores by the distance alone: 1.5 against 2.0 returns -1. Equal distances return 0
	 * even when equals is false, and a NaN distance also returns 0, because both comparisons are
	 * false.
	 */
	@Override
	public int compareTo(WFMStore another) {
		if (this.getDistanceFromReferenceLocation() < another.getDistanceFromReferenceLocation()) {
			return -1;
		} else if (this.getDistanceFromReferenceLocation() > another.getDistanceFromReferenceLocation()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals (Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses, so a subclass instance with the same _id is equal.
		if (!(obj instanceof WFMStore)) {
			return false;
		}
		WFMStore that = (WFMStore) obj;
		// this._id must be non-null, but a null that._id returns false, since String.equals(null)
		// is false.
		return this._id.equals(that._id);
	}

	public String getAddress () {
		return address;
	}

	public String getCity () {
		return city;
	}

	public String getCountry () {
		return country;
	}

	public float getDistanceFromReferenceLocation () {
		return distanceFromReferenceLocation;
	}

	public String getDistanceWithUnits () {
		return distanceWithUnits;
	}

	public String getFacility () {
		return facility;
	}

	public String getHours () {
		return hours;
	}

	public Double getLat () {
		return lat;
	}

	public Double getLon () {
		return lon;
	}

	/**
	 * Reads the same field as getLat; getLongitude likewise mirrors getLon.
	 */
	public Double getLatitude() {
		return lat;
	}

	public Double getLongitude() {
		return lon;
	}

	public String getMetro_area () {
		return metro_area;
	}

	public String getName () {
		return name;
	}

	public String getPhone () {
		return phone;
	}

	public Pos getPos () {
		return pos;
	}

	public String getRegion () {
		return region;
	}

	public Integer getSq_feet () {
		return sq_feet;
	}

	public String getState () {
		return state;
	}

	public String getStatus () {
		return status;
	}

	public String getTlc () {
		return tlc;
	}

	/**
	 * Returns the live list, so a caller's additions change the stored list.
	 */
	public List<String> getYelp () {
		return yelp;
	}

	public String getZipchar () {
		return zipchar;
	}

	@Override
	public int hashCode () {
		// By _id alone, as equals compares.
		return _id.hashCode();
	}

	public void setAddress (String address) {
		this.address = address;
	}

	public void setCity (String city) {
		this.city = city;
	}

	public void setCountry (String country) {
		this.country = country;
	}

	public void setDistanceFromReferenceLocation (float distanceFromReferenceLocation) {
		this.distanceFromReferenceLocation = distanceFromReferenceLocation;
	}

	public void setDistanceWithUnits (String distanceWithUnits) {
		this.distanceWithUnits = distanceWithUnits;
	}

	public void setFacility (String facility) {
		this.facility = facility;
	}

	public void setHours (String hours) {
		this.hours = hours;
	}

	public void setLat (Double lat) {
		this.lat = lat;
	}

	public void setLon (Double lon) {
		this.lon = lon;
	}

	public void setMetro_area (String metro_area) {
		this.metro_area = metro_area;
	}

	public void setName (String name) {
		this.name = name;
	}

	public void setPhone (String phone) {
		this.phone = phone;
	}

	public void setPos (Pos pos) {
		this.pos = pos;
	}

	public void setRegion (String region) {
		this.region = region;
	}

	public void setSq_feet (Integer sq_feet) {
		this.sq_feet = sq_feet;
	}

	public void setState (String state) {
		this.state = state;
	}

	public void setStatus (String status) {
		this.status = status;
	}

	public void setTlc (String tlc) {
		this.tlc = tlc;
	}

	public void setYelp (List<String> yelp) {
		this.yelp = yelp;
	}

	public void setZipchar (String zipchar) {
		this.zipchar = zipchar;
	}
}
