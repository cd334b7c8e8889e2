/*
 * Bean for one special diet symbol: its code, name, image id and whether it applies. Each private
 * field is reached only through its getter and setter and reads null, 0 or false until set.
 */
package com.landeza.wholefoodsmarket.application.model;

/**
 * JavaBean object to hold various values associated with Special diet symbol
 */
public class WFMSpecialDietLegendVO {
    private String dietCode;
    private String dietName;
    private int imageId;
    private boolean isPresent;

    public String getDietCode() {
        return dietCode;
    }

    public void setDietCode(String dietCode) {
        this.dietCode = dietCode;
    }


    public String getDietName() {
        return dietName;
    }

    public void setDietName(String dietName) {
        this.dietName = dietName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Bean tools read this pair as a boolean property named present.
     */
    public boolean isPresent() {
        return isPresent;
    }

    public void setPresent(boolean present) {
        isPresent = present;
    }
}
