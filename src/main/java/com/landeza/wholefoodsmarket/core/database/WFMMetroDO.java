/*
 * Table of metro names; each row is only its unique metro string.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMMetroDO {
	@DatabaseField(id = true)
	public String metro;

}
