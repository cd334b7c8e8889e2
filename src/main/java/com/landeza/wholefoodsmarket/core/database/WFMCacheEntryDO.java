/*
 * Maps one ORMLite table of cache entries, each a string key with a long timestamp; rows are
 * looked up and replaced by cacheKey.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMCacheEntryDO {

	@DatabaseField(id = true)
	private String cacheKey;

	@DatabaseField
	private long timestamp;

	/**
	 * ORMLite builds each row it reads through this no-argument constructor, then fills the
	 * fields.
	 */
	public WFMCacheEntryDO() {
	}

	public WFMCacheEntryDO(String cacheKey, long timestamp, Class<?> dataType,
			Object data) {
		super();
		this.cacheKey = cacheKey;
		this.timestamp = timestamp;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
