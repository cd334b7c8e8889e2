/*
 * ORMLite table with one row per type, holding that type's refresh interval, its priority and the
 * time it last succeeded.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMSchedulerDO {

  public WFMSchedulerDO() {

    // For ORMLite
  }

  public WFMSchedulerDO(String type, long refreshInterval, int priority) {

    super();
    this.type = type;
    this.refreshInterval = refreshInterval;
    this.priority = priority;
    // Starts at 0, so a new row has no recorded success.
    this.lastSucceeded = 0;
  }

  /**
   * Primary key, so a second create with the same type fails.
   */
  @DatabaseField(id = true)
  public String type;

  @DatabaseField
  public long refreshInterval;

  @DatabaseField
  public int priority;

  @DatabaseField
  public long lastSucceeded;

}
