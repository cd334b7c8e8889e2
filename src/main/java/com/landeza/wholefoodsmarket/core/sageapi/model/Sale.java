package com.landeza.wholefoodsmarket.core.sageapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sale implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the class changes compatibly.
     */
    private static final long serialVersionUID = 2310640779687082780L;

    @Expose
    private String end_date;
    @Expose
    private List<WFMSaleItem> items;
    @Expose
    private String name;
    @Expose
    private String start_date;
    @Expose
    private Integer vim_pricing_zone;

    public Sale() {
        // Starts non-null, but setItems can still store null, so getItems may return null.
        items = new ArrayList<WFMSaleItem>();
    }

    /**
     * Sale end date.
     * 
     * @return Date {@code String}.
     */
    public String getEnd_date() {
        return end_date;
    }

    /**
     * Sale Items as {@link WFMSaleItem}, sorted.
     * 
     * @return List {@code List<WFMSaleItem>}.
     */
    public List<WFMSaleItem> getItems() {
        // Sorts the stored list in place on every call, so callers see and share the reordered
        // list; null is passed through.
        if (items != null) {
            Collections.sort(items);
        }
        return items;
    }

    /**
     * Sale name.
     * 
     * @return Name {@code String}.
     */
    public String getName() {
        return name;
    }

    /**
     * Pricing Zone.
     * 
     * @return Pricing Zone {@code Integer}.
     */
    public Integer getPricingZone() {
        return vim_pricing_zone;
    }

    /**
     * Sale start date.
     * 
     * @return Date {@code String}.
     */
    public String getStart_date() {
        return start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setItems(List<WFMSaleItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPricingZone(Integer vim_pricing_zone) {
        this.vim_pricing_zone = vim_pricing_zone;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }
}
