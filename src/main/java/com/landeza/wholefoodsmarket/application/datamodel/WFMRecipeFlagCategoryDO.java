/*
 * ORMLite table of flag categories, each a name and a type, keyed by a generated integer id.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRecipeFlagCategoryDO {

  @DatabaseField(generatedId = true)
  public int generatedId;

  @DatabaseField
  public String name;

  @DatabaseField
  public String type;

}
