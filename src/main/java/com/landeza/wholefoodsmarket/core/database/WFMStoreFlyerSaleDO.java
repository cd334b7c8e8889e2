/*
 * A sale within a flyer, keyed by sql_id, with a name, date strings and pricing zone; it points up
 * to its WFMStoreFlyerDO and eagerly loads its WFMStoreFlyerSaleItemDO items.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable
public class WFMStoreFlyerSaleDO {

	
	/*
	 * define a foreign key to import into sub table
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	public WFMStoreFlyerDO WFMStoreFlyerDO;

	@DatabaseField
	public String end_date;

	@ForeignCollectionField(eager = true, maxEagerLevel = 99)
	public Collection<WFMStoreFlyerSaleItemDO> items;

	@DatabaseField
	public String name;

	/**
	 * Assigned rather than generated, so it must be set before saving.
	 */
	@DatabaseField(id = true, index = true)
	public Integer sql_id;

	@DatabaseField
	public String start_date;

	@DatabaseField
	public int vim_pricing_zone;
}
