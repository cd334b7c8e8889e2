package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class WFMAppFeedbackDO implements Serializable {
	
	/*
	 * model representing feedback information, stored as a JSON string
	 */
	private static final long serialVersionUID = 8310640779687082782L;
	
	/**
	 * The id column is the primary key and also indexed; saving the same _id again replaces the
	 * row rather than adding one.
	 */
	@DatabaseField(id = true, index = true)
	public String _id;
	
	@DatabaseField
	public String json_string;

}
