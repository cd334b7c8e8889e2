package com.landeza.wholefoodsmarket.authentication;

/**
 * <p>Marker interface that flags an Activity class as "insecure".</p>
 */
public interface InsecureActivity {

}
