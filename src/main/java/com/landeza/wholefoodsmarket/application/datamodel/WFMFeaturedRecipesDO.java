/*
 * ORMLite table keyed by id, storing a second string, _id, alongside it.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMFeaturedRecipesDO {

  @DatabaseField(id = true)
  public String id;

  @DatabaseField
  public String _id;

}
