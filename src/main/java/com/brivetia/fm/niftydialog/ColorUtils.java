/*
 * Builds a color filter whose matrix zeroes each input color channel and adds fixed offsets taken
 * from the given color, so drawn pixels become one flat color while keeping their alpha.
 */
package com.brivetia.fm.niftydialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {
	 static public ColorFilter getColorFilter(int color) {
	  
		    int colorR = (0xff0000 & color) / 65535;
		    int colorG = (0xff00 & color) / 255;
		    int colorB = color & 0xff;
		    float matrix[] = {
		     		   0, 0, 0, 0, colorR,
		               0, 0, 0, 0, colorG,
		               0, 0, 0, 0, colorB,
		               0, 0, 0, 1, 0,
		           };	    
	        return new ColorMatrixColorFilter(matrix);
	    }
}
