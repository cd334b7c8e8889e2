/*
 * ORMLite table of flags tied to recipes by a stored recipeId string.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRecipeFlagTypeDO {

  public WFMRecipeFlagTypeDO() {

    // Needed by ORMLite
  }

  /**
   * Takes flag before type and leaves recipeId null.
   */
  public WFMRecipeFlagTypeDO(String flag, String type) {

    super();
    this.flag = flag;
    this.type = type;
  }

  /**
   * Takes type before flag, the reverse of the two-argument constructor, so swapping the arguments
   * stores the values in the wrong columns.
   */
  public WFMRecipeFlagTypeDO(String recipeId, String type, String flag) {

    this.recipeId = recipeId;
    this.flag = flag;
    this.type = type;
  }

  @DatabaseField(generatedId = true)
  public int generatedId;

  @DatabaseField
  public String flag;

  @DatabaseField
  public String type;

  @DatabaseField
  public String recipeId;

}
