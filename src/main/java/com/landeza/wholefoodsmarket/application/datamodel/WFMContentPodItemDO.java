/*
 * ORMLite table of content pods. Each pod belongs to a content entry through contentItem and owns
 * the page rows that point back at it, which its eager pages collection loads.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WFMContentPodItemDO implements Serializable {

  /**
   * Matches the pages field name for use in ORMLite queries.
   */
  public static final String COLUMN_PAGES = "pages";

  public WFMContentPodItemDO() {

    // needed by ORMLite
  }

  public WFMContentPodItemDO(String link_display_text, String action, String type, String icon_img, String file,
      String base_url, String sub_title, String title, int uniqueID) {

    super();
    this.link_display_text = link_display_text;
    this.action = action;
    this.type = type;
    this.icon_img = icon_img;
    this.file = file;
    this.base_url = base_url;
    this.sub_title = sub_title;
    this.title = title;
    this.uniqueID = uniqueID;
  }

  @DatabaseField()
  public String link_display_text;

  @DatabaseField()
  public String action;

  @DatabaseField()
  public String type;

  @DatabaseField()
  public String icon_img;

  @DatabaseField()
  public String file;

  @DatabaseField()
  public String base_url;

  @DatabaseField()
  public String sub_title;

  @DatabaseField()
  public String title;

  /**
   * Link of the pod's button; a pod without one has no further page to open.
   */
  @DatabaseField()
  public String button_link;

  /**
   * The caller supplies this primary key; it is not generated, so creating two pods with the same
   * uniqueID fails on the key.
   */
  @DatabaseField(id = true)
  public int uniqueID;

  @ForeignCollectionField(eager = true)
  public ForeignCollection<WFMContentPageItemDO> pages;

  /**
   * The constructor leaves this null; it must point at a stored content entry for the pod to
   * appear in that entry's pods.
   */
  @DatabaseField(canBeNull = true, foreign = true)
  public WFMContentItemDO contentItem;

}
