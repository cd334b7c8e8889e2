package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Items order by position, so a sorted list follows the position field. Serializable state is
 * every field below; the two mark-free distance-style fields do not exist here.
 */
public class WFMSaleItem implements Serializable, Comparable {
	private static final long serialVersionUID = 1310640779687082781L; // change it when you change the data model
	/**
	 * The field groups below each carry the same Expose annotation. Prices are Float, ids and
	 * position Integer, flags Boolean, so any of them may be null when not set.
	 */
	@Expose
	private String product, savings_display, brand, description, notes, upc,
			created, package_size, uom, custom_reg_price, custom_sale_price, custom_savings,
			image_html, modified;
	@Expose
	private Float reg_price, reg_price_multiple, sale_price, sale_price_multiple;
	@Expose
	private Integer sale_id, master_id, sql_id, recipe_id, position;
	@Expose
	private Boolean visible_mobile, visible_newsletter, visible_flyer;
	@Expose
	private Object user_id;

	public String getBrand() {
		return brand;
	}

	public String getCreated() {
		return created;
	}

	public String getCustom_reg_price() {
		return custom_reg_price;
	}

	public String getCustom_sale_price() {
		return custom_sale_price;
	}

	public String getCustom_savings() {
		return custom_savings;
	}

	public String getDescription() {
		return description;
	}

	public String getImage_html() {
		return image_html;
	}

	public Integer getMaster_id() {
		return master_id;
	}

	public String getModified() {
		return modified;
	}

	public String getNotes() {
		return notes;
	}

	public String getPackage_size() {
		return package_size;
	}

	public Integer getPosition() {
		return position;
	}

	public String getProduct() {
		return product;
	}

	public Integer getRecipe_id() {
		return recipe_id;
	}

	public Float getReg_price() {
		return reg_price;
	}

	public Float getReg_price_multiple() {
		return reg_price_multiple;
	}

	public Integer getSale_id() {
		return sale_id;
	}

	public Float getSale_price() {
		return sale_price;
	}

	public Float getSale_price_multiple() {
		return sale_price_multiple;
	}

	public String getSavings_display() {
		return savings_display;
	}

	public Integer getSql_id() {
		return sql_id;
	}

	public String getUom() {
		return uom;
	}

	public String getUpc() {
		return upc;
	}

	public Object getUser_id() {
		return user_id;
	}

	public Boolean getVisible_flyer() {
		return visible_flyer;
	}

	public Boolean getVisible_mobile() {
		return visible_mobile;
	}

	public Boolean getVisible_newsletter() {
		return visible_newsletter;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setCustom_reg_price(String custom_reg_price) {
		this.custom_reg_price = custom_reg_price;
	}

	public void setCustom_sale_price(String custom_sale_price) {
		this.custom_sale_price = custom_sale_price;
	}

	public void setCustom_savings(String custom_savings) {
		this.custom_savings = custom_savings;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImage_html(String image_html) {
		this.image_html = image_html;
	}

	public void setMaster_id(Integer master_id) {
		this.master_id = master_id;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPackage_size(String package_size) {
		this.package_size = package_size;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setRecipe_id(Integer recipe_id) {
		this.recipe_id = recipe_id;
	}

	public void setReg_price(Float reg_price) {
		this.reg_price = reg_price;
	}

	public void setReg_price_multiple(Float reg_price_multiple) {
		this.reg_price_multiple = reg_price_multiple;
	}

	public void setSale_id(Integer sale_id) {
		this.sale_id = sale_id;
	}

	public void setSale_price(Float sale_price) {
		this.sale_price = sale_price;
	}

	public void setSale_price_multiple(Float sale_price_multiple) {
		this.sale_price_multiple = sale_price_multiple;
	}

	public void setSavings_display(String savings_display) {
		this.savings_display = savings_display;
	}

	public void setSql_id(Integer id) {
		this.sql_id = id;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public void setUser_id(Object user_id) {
		this.user_id = user_id;
	}

	public void setVisible_flyer(Boolean visible_flyer) {
		this.visible_flyer = visible_flyer;
	}

	public void setVisible_mobile(Boolean visible_mobile) {
		this.visible_mobile = visible_mobile;
	}

	public void setVisible_newsletter(Boolean visible_newsletter) {
		this.visible_newsletter = visible_newsletter;
	}

	/**
	 * Lists every field on one line for logging. The image_html value is printed under the label
	 * image_url and sql_id under the label id.
	 */
	@Override
	public String toString() {
		return "product = " + product + ", savings_display = " + savings_display +
				", reg_price = " + reg_price + ", reg_price_multiple = " + reg_price_multiple +
				", sale_price = " + sale_price + ", sale_price_multiple = " + sale_price_multiple +
				", package_size = " + package_size + ", uom = " + uom +
				", custom_reg_price = " + custom_reg_price + ", custom_sale_price = " + custom_sale_price +
				", custom_savings = " + custom_savings + ", created = " + created +
				", brand = " + brand + ", description = " + description +
				", notes = " + notes + ", upc = " + upc + ", sale_id = " + sale_id +
				", position = " + position + ", visible_mobile = " + visible_mobile +
				", visible_newsletter = " + visible_newsletter + ", visible_flyer = " + visible_flyer +
				", master_id = " + master_id + ", id = " + sql_id + ", user_id = " + user_id +
				", recipe_id = " + recipe_id + ", image_url = " + image_html + ", modified = " + modified;
	}

	/**
	 * The argument must be a WFMSaleItem or the cast throws ClassCastException. A null argument
	 * throws NullPointerException. Items with a position sort before items without one. For
	 * example, positions 3, null and 1 sort as 1, 3, null.
	 */
	@Override
	public int compareTo(Object another) {
		// Reached only when at least one side has a position. When both are null, control falls
		// through to return 0, so such items keep their relative order under a stable sort.
		if (this.position != null || ((WFMSaleItem) another).position != null) {
			if (this.position == null && ((WFMSaleItem) another).position != null) {
				return 1;
			} else if (this.position != null && ((WFMSaleItem) another).position == null) {
				return -1;
			} else if (this.position.equals(((WFMSaleItem) another).position)) {
				return 0;
			} else {
				return this.position < ((WFMSaleItem) another).position ? -1 : 1;
			}
		}
		return 0;
	}
}
