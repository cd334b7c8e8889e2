/*
 * Table of region names; each row is only its unique regionStr key.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRegionDO {
	@DatabaseField(id = true)
	public String regionStr;

}
