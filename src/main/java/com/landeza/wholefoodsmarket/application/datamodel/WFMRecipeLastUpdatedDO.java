/*
 * ORMLite table that records a last-updated time as a long.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRecipeLastUpdatedDO {

  public WFMRecipeLastUpdatedDO() {

    // Needed for ORMLite
  }

  public WFMRecipeLastUpdatedDO(long lastUpdatedTime) {

    super();
    this.lastUpdatedTime = lastUpdatedTime;
  }

  /**
   * The key is generated, so each create adds a new row rather than replacing an earlier one.
   */
  @DatabaseField(generatedId = true)
  public int generatedId;

  @DatabaseField
  public long lastUpdatedTime;

}
