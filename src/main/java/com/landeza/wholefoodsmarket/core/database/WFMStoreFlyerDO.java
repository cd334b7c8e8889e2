/*
 * One flyer row keyed by _id with a tlc string; reading it eagerly loads its WFMStoreFlyerSaleDO
 * sales and, through them, their items.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable
public class WFMStoreFlyerDO {

	@DatabaseField(id = true, index = true)
	public String _id;

	@ForeignCollectionField(eager = true, maxEagerLevel = 99)
	public Collection<WFMStoreFlyerSaleDO> sales;

	@DatabaseField
	public String tlc;

}
