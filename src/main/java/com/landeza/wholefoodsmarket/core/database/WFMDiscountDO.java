/*
 * Maps one ORMLite table of discount records keyed by the string _id, holding names, employee id,
 * badge type, barcode, rate, region and location; the rate and timestamps are kept as strings.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMDiscountDO {

	@DatabaseField(id = true)
	public String _id;

	@DatabaseField
	public String badge_type;

	@DatabaseField
	public int barcode;
	
	@DatabaseField
	public String created_at;

	@DatabaseField
	public int employee_id;

	@DatabaseField
	public String first_name;

	@DatabaseField
	public String last_name;

	@DatabaseField
	public String location;

	@DatabaseField
	public String modified_at;
	
	@DatabaseField
	public String percent_rate;
	
	@DatabaseField
	public String region;
	
	@DatabaseField
	public String tlc;

}
