/*
 * Holds one flyer product with its text, regular and sale prices with their multiples, and
 * visibility flags, linked upward to its WFMStoreFlyerSaleDO; saleItemSavings turns the prices
 * into savings text.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMStoreFlyerSaleItemDO {

	/*
	 * define a foreign key to import into sub table
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	public WFMStoreFlyerSaleDO WFMStoreFlyerSaleDO;
	
	@DatabaseField
	public String brand;

	@DatabaseField
	public String created;

	@DatabaseField
	public String custom_reg_price;

	@DatabaseField
	public String custom_sale_price;

	@DatabaseField
	public String custom_savings;

	@DatabaseField
	public String description;

	@DatabaseField
	public String image_url;

	@DatabaseField
	public int master_id;

	@DatabaseField
	public String member;

	@DatabaseField
	public String modified;

	@DatabaseField
	public String multi_buy_savings;

	@DatabaseField
	public boolean multi_stores;

	@DatabaseField
	public String non_member;

	@DatabaseField
	public String notes;

	@DatabaseField
	public String package_size;

	@DatabaseField
	public int position;

	@DatabaseField
	public String product;

	@DatabaseField
	public int recipe_id;

	@DatabaseField
	public String redemption_count;

	/**
	 * Boxed Float, so a price can be null; saleItemSavings unboxes the ones its branch uses, which
	 * must be set.
	 */
	@DatabaseField
	public Float reg_price;

	@DatabaseField
	public Float reg_price_multiple;

	@DatabaseField
	public int sale_id;

    @DatabaseField
    public Float sale_price;

    @DatabaseField
    public Float sale_price_multiple;

    @DatabaseField
	public String savings_display;

	@DatabaseField(id = true, index = true)
	public Integer sql_id;

	@DatabaseField
	public String uom;

	@DatabaseField
	public String upc;

	@DatabaseField
	public String user_id;

	@DatabaseField
	public boolean visible_flyer;

	@DatabaseField
	public boolean visible_mobile;

	@DatabaseField
	public boolean visible_newsletter;

    /**
     * Needs savings_display non-null. CUSTOM returns custom_savings unchanged, PERCENT a percent
     * string, anything else a whole-number saving without currency sign.
     */
    public String saleItemSavings() {
    	if (savings_display.equals("CUSTOM")) {
    		return custom_savings;
    	}
    	else if (savings_display.equals("PERCENT")) {
    		// Unit prices: reg 2.00 for 1 and sale 5.00 for 3 give 2.00 and about 1.667; a zero
    		// multiple divides into infinity or NaN.
    		Float controlPrice = reg_price / reg_price_multiple;
    		Float promotionPrice = sale_price / sale_price_multiple;
    		
    		Float percentSavings = (promotionPrice / controlPrice); 
    				
    		// Ratio 0.833 rounds to 83, giving "17%"; reg 4.00 and sale 3.00 at one each give 75
    		// and "25%".
    		int roundSavings = Math.round(100 * percentSavings);
    		
    		return (100 - roundSavings) + "%";
    	}
    	else if (reg_price_multiple == sale_price_multiple) {
    		return String.valueOf(Math.round((reg_price - sale_price)));
    	}
    	else {
    		// Saving over one sale bundle: reg 2.00 each against 5.00 for 3 saves 0.333 per unit,
    		// times 3 is 1.0, returned as "1".
    		Float singleRegPrice = reg_price / reg_price_multiple;
    		Float singleSalePrice = sale_price / sale_price_multiple;
    		
    		Float saving = sale_price_multiple * (singleRegPrice - singleSalePrice);
    		
    		return String.valueOf(Math.round(saving));
    	}
    }
}
