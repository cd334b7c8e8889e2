/*
 * Wraps a list of Sale objects with an _id. The list starts empty, so getSales returns a list
 * rather than null unless setSales(null) is called.
 */
package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFMSales implements Serializable {
	private static final long serialVersionUID = 2310640779687082781L; // change it when you change the data model
	@Expose
	private String _id;
	@Expose
	private List<Sale> sales = new ArrayList<Sale>();

	/**
	 * Returns the live list, not a copy, so changes made by the caller change this object.
	 */
	public List<Sale> getSales () {
		return sales;
	}

	public String get_id () {
		return _id;
	}

	public void setSales (List<Sale> sales) {
		this.sales = sales;
	}

	public void set_id (String _id) {
		this._id = _id;
	}

}
