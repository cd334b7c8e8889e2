/*
 * ORMLite field mappings for a tweet record held entirely as strings; the primary key column is
 * _id, not id.
 */
package com.landeza.wholefoodsmarket.core.database;

import com.j256.ormlite.field.DatabaseField;

public class WFMTweetOfTheDayDO {

    @DatabaseField
    public String image_url;

    @DatabaseField
    public String twitter_id;

    @DatabaseField
    public String twitter_timestamp;

    @DatabaseField
    public String tweet_text;

    @DatabaseField
    public String id;

    @DatabaseField(id=true)
    public String _id;

    private static final long serialVersionUID = 6310640779687082782L;
}
