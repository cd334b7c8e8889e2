package com.landeza.wholefoodsmarket.application.model;

import java.util.List;

/**
 * Content Item
 */
@SuppressWarnings({"SpellCheckingInspection"})
public class WFMContentItemVO {
    /**
     * ID String, MongoDB primary key
     */
    public String _id;

    /**
     * Title
     */
    public String title;

    /**
     * Optional: Page this Content Item should be displayed on
     * Use \"homepage\" for homepage
     * example: \"specialdiet/vegan\"
     * Default value: \"pod_list\"
     */
    public String page;

    /**
     * Optional: Section this Content Item
     * should be displayed within it's page
     * example: \"recipes/gluten-free\"
     */
    public String section;

    /**
     * List of Pod objects
     */
    public List<WFMContentPodVO> pods;

    /**
     * Date of content item creation
     */
    public String created_at;

    /**
     * Date of Last content Item Edit
     */
    public String modified_at;

    /**
     * Start date of content item
     * Optional: Scheduling Fields - You can leave any of these null for always on
     */
    public String start_date;

    /**
     * End date of content item
     * Optional: Scheduling Fields - You can leave any of these null for always on
     */
    public String end_date;
}
