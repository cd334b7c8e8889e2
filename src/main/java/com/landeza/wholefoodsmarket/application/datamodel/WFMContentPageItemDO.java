/*
 * ORMLite row for one page of text that belongs to a content pod and is reached through the pod's
 * eager pages collection.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WFMContentPageItemDO implements Serializable {

  public WFMContentPageItemDO() {

    // needed by ORMLite
  }

  public WFMContentPageItemDO(String file, String base_url, String body, String title) {

    super();
    this.file = file;
    this.base_url = base_url;
    this.body = body;
    this.title = title;
  }

  /**
   * Boxed Integer, so it stays null until ORMLite assigns a key when the row is created.
   */
  @DatabaseField(generatedId = true)
  public Integer generatedId;

  @DatabaseField
  public String file;

  @DatabaseField()
  public String base_url;

  @DatabaseField()
  public String body;

  @DatabaseField()
  public String title;

  /**
   * The constructor leaves this null, so it must reference the owning pod before the row is saved.
   */
  @DatabaseField(canBeNull = true, foreign = true)
  public WFMContentPodItemDO contentItemPod;

}
