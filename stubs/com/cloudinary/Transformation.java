package com.cloudinary;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Cloudinary Android SDK (not served): an image transformation, written into the
 * URL as its parameters in name order, e.g. c_fill,h_110,w_110.
 */
public class Transformation {

    private final Map<String, String> parameters = new TreeMap<>();

    public Transformation height(Object height) {
        parameters.put("h", String.valueOf(height));
        return this;
    }

    public Transformation width(Object width) {
        parameters.put("w", String.valueOf(width));
        return this;
    }

    public Transformation crop(String crop) {
        parameters.put("c", crop);
        return this;
    }

    String generate() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(parameter.getKey()).append('_').append(parameter.getValue());
        }
        return text.toString();
    }
}
