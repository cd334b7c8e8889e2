/*
 * Builds Cloudinary URLs for images resized and cropped with "fill", through a lazily created
 * single instance. On first creation it also records whether the screen diagonal exceeds 7 inches.
 * On such screens getResizedImageUrl halves the requested size. isTablet stays false until
 * getInstance has run.
 */
package com.landeza.wholefoodsmarket.stores.cloudinary;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WFMCloudinaryClient {
	static final String PNG8_IMAGE_FORMAT = "png8";
	static final String PNG_IMAGE_FORMAT = "png";	
	static final String CROP_MODE = "fill"; 

	Cloudinary cloudinary;
	static WFMCloudinaryClient _instance;
	public static WFMCloudinaryClient getInstance(Context context)
    {
		if(_instance==null){
			_instance = new WFMCloudinaryClient(context);
	        isTablet = is_tablet(context);
		}
        return _instance;
    }
	
	private static boolean is_tablet(Context context)
	{
		
		 DisplayMetrics dm = new DisplayMetrics();
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(dm);
	        // Physical size is pixels over dpi per axis. For example, 1200x1920 at 240 dpi gives 5
	        // and 8 inches, a diagonal of sqrt(89), about 9.4, so it counts as a tablet.
	        float x = dm.widthPixels/dm.xdpi;
	        float y = dm.heightPixels/dm.ydpi;
	        double screenInches = Math.sqrt(x*x + y*y);

	        if (screenInches > 7.0)
	            return true;
	        else
	        	return false;
	}
	
	static boolean isTablet = false;
	WFMCloudinaryClient(Context context){
		cloudinary = new Cloudinary(context);
	}
	
    /**
     * Encodes the name, drops its last extension and halves the size on tablets. For example,
     * "green apple.jpg" at 400x301 becomes "green+apple" at 200x150 through integer division. If
     * encoding fails, the raw name is used.
     */
    public String getResizedImageUrl(int width, int height, String imageName) {

        String compressedImageUrl = null;
        try {
            imageName = URLEncoder.encode(imageName, "UTF-8");

        } catch (UnsupportedEncodingException e) {

        }

        if ( imageName.lastIndexOf('.')!=-1)
            imageName = imageName.substring(0, imageName.lastIndexOf('.'));

        if (isTablet)
        {
            width = width/2;
            height = height/2;
        }

        compressedImageUrl = cloudinary.url().transformation(
                        new Transformation().height(height).width(width).crop(
                                CROP_MODE)).generate(imageName);

        return compressedImageUrl.replace("/v1/v1", "/v1");
    }
	
}
