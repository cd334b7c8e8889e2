/*
 * One legal text entry, a type and a description, linked to its parent WFMLegalDO by a nullable
 * foreign key.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WFMLegalItemDO implements Serializable {
	
	private static final long serialVersionUID = 7310640779687082782L;

	/*
	 * define a foreign key to import into sub table
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	public WFMLegalDO WFMLegalDO;

	/**
	 * The database assigns _Id on insert, so it stays null until the row is created.
	 */
	@DatabaseField(generatedId = true)
	public Integer _Id;
	
	@DatabaseField
	public String description;

	@DatabaseField
	public String type;
}
