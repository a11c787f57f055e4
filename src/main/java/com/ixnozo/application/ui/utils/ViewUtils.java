/*
 * Shows a star rating by giving each star image view a green or a gray bitmap loaded from the
 * shared resource manager.
 */
package com.ixnozo.application.ui.utils;

import android.widget.ImageView;

import com.ixnozo.application.manager.ResourceManager;

public class ViewUtils {
	
	private static ResourceManager resourceManager = ResourceManager.getInstance();
	
	public static void setRankView(ImageView[] starViews, int rank){
		// Converts the rating to a zero-based cut-off. For example, rank 3 becomes 2, so stars 0
		// to 2 turn green and the rest gray; rank 0 or less leaves every star gray.
		rank = rank -1;
		for(int i = 0; i < starViews.length; i++){
			ImageView starView = starViews[i];
			if( i <= rank){
				starView.setImageBitmap(resourceManager.getResourceBitmap("green_star_icon@3x.png"));
			} else {
				starView.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
			}
		}
	}
}
