/*
 * Holds a point whose coordinate array is read as longitude first, then latitude; both getters
 * return 0.0 when the array is null.
 */
package com.landeza.wholefoodsmarket.core.database;

import java.io.Serializable;

public class WFMStoreGeoPoint implements Serializable {

    public String type;
    public double[] coordinates;

    public double getLatitude(){
        return coordinates != null ? coordinates[1] : 0.0;
    }
    public double getLongitude(){
        return coordinates != null ? coordinates[0] : 0.0;
    }
}
