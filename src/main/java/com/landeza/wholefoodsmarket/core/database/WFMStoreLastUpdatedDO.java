/*
 * ORMLite row holding one timestamp as a long, under an integer id that the database assigns on
 * insert.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMStoreLastUpdatedDO {
	
	@DatabaseField(generatedId = true)
	public int generatedId;
	
	@DatabaseField
	public long lastUpdatedTime;

	public WFMStoreLastUpdatedDO(){
		
	}
	
	public WFMStoreLastUpdatedDO(long lastUpdatedTime){
		this.lastUpdatedTime = lastUpdatedTime;
	}
}
