package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

/**
 * Plain mapped model; prices exist both as numbers and as preformatted strings for display.
 */
public class SaleItem {

    @Expose
    private String brand;
    @Expose
    private String custom_reg_price;
    @Expose
    private String custom_sale_price;
    @Expose
    private String custom_savings;
    @Expose
    private String description;
    @Expose
    private String uom;
    @Expose
    private String package_size;
    @Expose
    private String product;
    /**
     * Boxed types let absent JSON values stay null instead of defaulting to zero.
     */
    @Expose
    private Integer recipe_id;
    @Expose
    private Float reg_price;
    /**
     * Regular multiple is a Float while sale_price_multiple is an Integer, so comparing them needs
     * a conversion.
     */
    @Expose
    private Float reg_price_multiple;
    @Expose
    private Float sale_price;
    @Expose
    private Integer sale_price_multiple;
    @Expose
    private String savings_display;
    @Expose
    private Integer user_id;

    /**
     * Brand of item.
     * 
     * @return Brand {@code String}.
     */
    public String getBrand() {
        return brand;
    }

    /**
     * Custom regular price of item for logged user.
     * 
     * @return Custom Regular Price {@code String}.
     */
    public String getCustom_reg_price() {
        return custom_reg_price;
    }

    /**
     * Custom Sale Price of item for logged User.
     * 
     * @return Custom Sale Price {@code String}.
     */
    public String getCustom_sale_price() {
        return custom_sale_price;
    }

    /**
     * Custom savings for item.
     * 
     * @return Custom Savings {@code String}.
     */
    public String getCustom_savings() {
        return custom_savings;
    }

    /**
     * Item description.
     * 
     * @return Description {@code String}.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Unit of Measurement for price.
     * 
     * @return Unit of Measurement {@code String}.
     */
    public String getMesUnit() {
        // Getter name differs from the field uom; the mapped JSON name follows the field, not the
        // getter.
        return uom;
    }

    /**
     * Item Package Size.
     * 
     * @return Package Size {@code String}.
     */
    public String getPackage_size() {
        return package_size;
    }

    /**
     * Item name.
     * 
     * @return Item name {@code String}.
     */
    public String getProduct() {
        return product;
    }

    /**
     * Recipe Id.
     * 
     * @return Recipe Id {@code Integer}.
     */
    public Integer getRecipe_id() {
        return recipe_id;
    }

    /**
     * Regular price of item.
     * 
     * @return Regular Price {@code Float}.
     */
    public Float getReg_price() {
        return reg_price;
    }

    /**
     * Multiple Regular Price of item.
     * 
     * @return Multiple Regular Price {@code Float}.
     */
    public Float getReg_price_multiple() {
        return reg_price_multiple;
    }

    /**
     * Sale Price of item.
     * 
     * @return Sale price {@code Float}.
     */
    public Float getSale_price() {
        return sale_price;
    }

    /**
     * Multiple Sale Price of item.
     * 
     * @return Multiple Sale Price {@code Integer}.
     */
    public Integer getSale_price_multiple() {
        return sale_price_multiple;
    }

    /**
     * Savings of item for display.
     * 
     * @return Savings {@code String}.
     */
    public String getSavings_display() {
        return savings_display;
    }

    /**
     * Logged User ID.
     * 
     * @return User Id {@code Integer}.
     */
    public Integer getUser_id() {
        return user_id;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    /**
     * Writes the uom field.
     */
    public void setMesUnit(String uom) {
        this.uom = uom;
    }

    public void setPackage_size(String package_size) {
        this.package_size = package_size;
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

    public void setSale_price(Float sale_price) {
        this.sale_price = sale_price;
    }

    public void setSale_price_multiple(Integer sale_price_multiple) {
        this.sale_price_multiple = sale_price_multiple;
    }

    public void setSavings_display(String savings_display) {
        this.savings_display = savings_display;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }
}
