/*
 * ORMLite row with a database-assigned id, a nullable yelp string and a nullable foreign reference
 * to a store row, stored as that row's id.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMStoreYelpDO {

    @DatabaseField(generatedId = true)
    private int _id;


    @DatabaseField(canBeNull = true)
    public String yelp;


    @DatabaseField(foreign = true, canBeNull = true)
    private WFMStoreDO WFMStoreDO;

}
