/*
 * ORMLite table row that stores one pair of coordinates for each tlc value, which is the primary
 * key.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WFMStoreGeoLocationDO implements Serializable{


    @DatabaseField(id = true, index = true)
    public String tlc;

    @DatabaseField
    public double latitude;

    @DatabaseField
    public double longitude;


    /**
     * ORMLite builds the objects for rows it reads through this no-argument constructor.
     */
    public WFMStoreGeoLocationDO() {
    }


    public WFMStoreGeoLocationDO(String tlc, double lat, double lon) {
        this.tlc = tlc;
        this.latitude = lat;
        this.longitude = lon;
    }


}
