/*
 * Holds a display name, family name and given name as plain strings. Each defaults to an empty
 * string, so the no-argument constructor leaves none of them null.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class's shape.
 */
public class WFMUserpojo implements Serializable {

	private String strDisplayName = "";
	private String strFamilyName = "";
	private String strGivenName = "";

	public WFMUserpojo () {
	}

	/**
	 * Parameter order is display, family, then given, which differs from the order of the
	 * assignments below.
	 */
	public WFMUserpojo (String strDisplayName, String strFamilyName, String strGivenName) {

		this.strDisplayName = strDisplayName;
		this.strGivenName = strGivenName;
		this.strFamilyName = strFamilyName;

	}

	public String getStrDisplayName () {
		return strDisplayName;
	}

	public String getStrFamilyName () {
		return strFamilyName;
	}

	public String getStrGivenName () {
		return strGivenName;
	}

	public void setStrDisplayName (String strDisplayName) {
		this.strDisplayName = strDisplayName;
	}

	public void setStrFamilyName (String strFamilyName) {
		this.strFamilyName = strFamilyName;
	}

	public void setStrGivenName (String strGivenName) {
		this.strGivenName = strGivenName;
	}
}
