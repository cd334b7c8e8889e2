/*
 * Plain, unpersisted holder for a list of WFMStoreEventDO objects.
 */
package com.landeza.wholefoodsmarket.core.database;

import java.util.List;

public class WFMStoreEventList {
	public List<WFMStoreEventDO> events;
}
