/*
 * Loads images from the assets "drawable/" folder, decoded at a reduced size near a requested
 * width and height. getScaledBitmap reads each file twice, first for its dimensions only and then
 * for the pixels, using a sample factor derived from those dimensions, and returns a mutable
 * ARGB_8888 bitmap. The drawable, grey and background helpers all build on that result.
 */
package net.ralnolin.egg3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for loading scaled bitmaps and drawables from the assets folder.
 */

public class PictureUtils {

	public static final String ASSETS_DRAWABLE_FOLDER="drawable/";
	
	
    public static BitmapDrawable getScaledDrawable(int destWidth,int destHeight, String path,Context context ) {
        return new BitmapDrawable(context.getResources(), getScaledBitmap(destWidth,destHeight, path, context));
    }
	
	   @SuppressLint("NewApi")
	public static Bitmap getScaledBitmap(int destWidth,int destHeight, String fileName,Context context) {        
	    // Read in the dimensions of the image on disk
		
		
		
        AssetManager assets = context.getResources().getAssets();
        
        Bitmap bitmap=null;
        InputStream stream = null;
        int width,height;
        BitmapFactory.Options options;
        
		try {
			stream = new BufferedInputStream(assets.open(ASSETS_DRAWABLE_FOLDER + fileName));
			
            options = new BitmapFactory.Options();

		    // Figure out how much to scale down by
            options.inJustDecodeBounds = true;
		    // With inJustDecodeBounds set, decoding only fills outWidth and outHeight and
		    // allocates no pixels, which is why the stream is reopened before the real decode.
		    BitmapFactory.decodeStream(stream,null,options);

            width = options.outWidth;
            height = options.outHeight;

		    // Doubles until both sides fit; a 1000x800 image with a 300x300 target goes 1, 2, 4,
		    // since 250x200 is the first size to fit.
		    int sampleSize = 1;
		    while (height/sampleSize > destHeight || width/sampleSize > destWidth) {
		        sampleSize*=2;
		    }

		    // Read in and create final bitmap
		    options = new BitmapFactory.Options();
		    
		    // Halving undoes the last doubling, so the result is one step larger than the target:
		    // the 1000x800 example decodes at 2, giving 500x400. When no shrinking was needed, 1/2
		    // is 0, which BitmapFactory treats like 1.
		    options.inSampleSize = sampleSize/2; //just a little precision
		    
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	options.inMutable=true;
		    }
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    
				stream.close();

				stream = new BufferedInputStream(assets.open(ASSETS_DRAWABLE_FOLDER + fileName));
			    bitmap=BitmapFactory.decodeStream(stream,null, options);
			    
			    stream.close();
			    stream = null;
				
			    // Drawing on a Canvas, as getScaledBitmapGrey does, needs a mutable bitmap, and
			    // older platforms ignore inMutable, so an immutable result is copied.
			    if (!bitmap.isMutable())
			    {
		    	   bitmap=bitmap.copy(Bitmap.Config.ARGB_8888, true);
			    	
			    }
			    
			    return bitmap;
			
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
			
		   
		}
	 
	}  
	 	   
		   public static Bitmap getScaledBitmapGrey(int destWidth,int destHeight, String fileName,Context context) {        
			   
			   Bitmap bitmap = getScaledBitmap(destWidth,destHeight,fileName,context);

		        	        ColorMatrix cm = new ColorMatrix();
		        	        // With saturation 0 every pixel maps to grey; drawing the bitmap onto
		        	        // a canvas backed by itself replaces its pixels in place.
		        	        cm.setSaturation(0);
		        	        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		        	        Paint p = new Paint();
		        	        p.setColorFilter(f);
		        	        Canvas c = new Canvas(bitmap);
		        	        c.drawBitmap(bitmap, 0, 0, p);
		    	return bitmap;
		   
			   
	   		}

		public static BitmapDrawable getScaledDrawableBackground(int destWidth, int destHeight, String game,Context context ) {
			String backgroundFile;
			// Checks run in the order blue, green, orange, so a name containing "blue" and "green"
			// gets blue, and a name with none of them also gets blue.
			if (game.contains("blue")) backgroundFile = "background_blue.jpg" ; else if (game.contains("green")) backgroundFile = "background_green.jpg" ; else if (game.contains("orange")) backgroundFile = "background_orange.jpg" ; else backgroundFile = "background_blue.jpg";
	        return PictureUtils.getScaledDrawable(destWidth, destHeight, backgroundFile, context);
			   
	   		}	    
}
