/*
 * ORMLite row holding a file name and a base URL for one recipe, tied to that recipe through the
 * foreign recipe column.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMCloudinaryDO {

  public WFMCloudinaryDO() {

  }

  public WFMCloudinaryDO(String file, String base_url) {

    super();
    this.file = file;
    this.base_url = base_url;
  }

  @DatabaseField(generatedId = true)
  public int generatedId;

  @DatabaseField
  public String file;

  @DatabaseField
  public String base_url;

  /**
   * Stored as the recipe's id, and WFMRecipeDO.cloudinary finds rows by it, so a row made with the
   * two-argument constructor alone belongs to no recipe's collection.
   */
  @DatabaseField(canBeNull = true, foreign = true)
  public WFMRecipeDO recipe;

}
