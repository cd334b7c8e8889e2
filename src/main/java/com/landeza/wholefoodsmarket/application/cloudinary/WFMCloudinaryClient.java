/*
 * Builds resized image URLs through one shared Cloudinary client. getInstance creates the client
 * and reads the tablet flag on its first call only. getResizedImageUrl then encodes the image
 * path, drops its extension, halves the size on tablets and requests a fill crop at that size.
 */
package com.landeza.wholefoodsmarket.application.cloudinary;

import android.content.Context;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;
import com.landeza.wholefoodsmarket.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WFMCloudinaryClient {
    static WFMCloudinaryClient _instance;
    static boolean isTablet = false;

    static final String PNG_IMAGE_FORMAT = "png";
    static final String PNG8_IMAGE_FORMAT = "png8";
    static final String CROP_MODE = "fill";

    Cloudinary cloudinary;

    WFMCloudinaryClient(Context context) {
        cloudinary = new Cloudinary(context);
    }

    public static WFMCloudinaryClient getInstance(Context context) {
        if (_instance == null) {
            _instance = new WFMCloudinaryClient(context);
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
        }
        return _instance;
    }

    public String getResizedImageUrl(int desiredWidth, int desiredHeight, String imageURL) {
        try {
            imageURL = URLEncoder.encode(imageURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // shouldn't happen
        }

        // Cuts at the last dot, so an encoded "dir%2Fphoto.jpg" becomes "dir%2Fphoto"; a path with
        // no dot is kept whole.
        if (imageURL.lastIndexOf('.') != -1) {
            imageURL = imageURL.substring(0, imageURL.lastIndexOf('.'));
        }

        // Uses integer halving, so a request for 300 by 201 becomes 150 by 100.
        if (isTablet) {
            desiredWidth /= 2;
            desiredHeight /= 2;
        }

        String convertedUrl = cloudinary.url().
                transformation(new Transformation().height(desiredHeight)
                        .width(desiredWidth)
                        .crop(CROP_MODE)).generate(imageURL);

        // collapse a duplicated version segment in the generated URL
        convertedUrl = convertedUrl.replace("/v1/v1", "/v1");
        return convertedUrl;
    }
}
