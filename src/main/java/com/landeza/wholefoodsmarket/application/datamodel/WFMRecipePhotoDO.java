/*
 * ORMLite table of recipe photo details, loaded through the eager WFMRecipeDO.photos collection.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRecipePhotoDO {

  public WFMRecipePhotoDO() {

    // needed by ormlite
  }

  /**
   * Leaves recipe null; set it before creating the row, or no recipe's photos collection will
   * include the photo.
   */
  public WFMRecipePhotoDO(String caption, String copyright, String grouping, int height, String photoId,
      String uploadDate, String uploadedBy, String url, int width) {

    super();
    this.caption = caption;
    this.copyright = copyright;
    this.grouping = grouping;
    this.height = height;
    this.photoId = photoId;
    this.uploadDate = uploadDate;
    this.uploadedBy = uploadedBy;
    this.url = url;
    this.width = width;

  }

  /**
   * Assigned by the database on create and 0 until then.
   */
  @DatabaseField(generatedId = true)
  public int generatedId;

  @DatabaseField
  public String caption;

  @DatabaseField
  public String copyright;

  @DatabaseField
  public String grouping;

  @DatabaseField
  public int height;

  @DatabaseField
  public String photoId;

  @DatabaseField
  public String uploadDate;

  @DatabaseField
  public String uploadedBy;

  @DatabaseField
  public String url;

  @DatabaseField
  public int width;

  @DatabaseField(canBeNull = true, foreign = true)
  public WFMRecipeDO recipe;

}
