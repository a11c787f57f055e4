/*
 * Builds a grade list row: it inflates its layout, binds the name, description, credit, count,
 * star and side-image views into fields, and then sets the credit and click-count icons and five
 * gray stars. The order in the constructor matters, because setupRes writes into fields that only
 * setupView assigns, and the tree is attached last. The row exposes only getters, so callers fill
 * in text, the left and name-side images and the rating after construction.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnozo.application.R;
import com.ixnozo.application.manager.ResourceManager;

public class GradeListItemView extends RelativeLayout {
	private Context context;
	private View view;
	
	private RelativeLayout itemRel;
	private ImageView leftImage;
	private TextView nameText;
	private TextView descriptionText;
	private TextView creditText;
	private TextView countText;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	/**
	 * Name-side image; setupRes never sets it, so it stays empty until a caller assigns an image.
	 */
	private ImageView nameRightImage;

	private ImageView creditImage;
	private ImageView countImage;
	
	private ResourceManager resourceManager = ResourceManager.getInstance();
	
	public GradeListItemView(Context context){
		super(context);
		this.context = context;
		// Must come before setupRes; otherwise the image fields are still null when their bitmaps
		// are set.
		setupView();
		setupRes();
		addView(view);
	}
	
	private void setupView(){
		// With a null parent, layout_ attributes on the layout root are ignored, and addView later
		// gives default parameters.
		view = LayoutInflater.from(context).inflate(R.layout.grade_list_item_view, null);
		
		itemRel = (RelativeLayout) view.findViewById(R.id.item_rel);
		leftImage = (ImageView) view.findViewById(R.id.grade_item_left_image);
		nameText = (TextView) view.findViewById(R.id.grade_item_name_text);
		descriptionText = (TextView) view.findViewById(R.id.grade_item_description_text);
		creditText = (TextView) view.findViewById(R.id.grade_item_credit_text);
		countText = (TextView) view.findViewById(R.id.grade_item_count_text);
		star1 = (ImageView) view.findViewById(R.id.grade_item_star1);
		star2 = (ImageView) view.findViewById(R.id.grade_item_star2);
		star3 = (ImageView) view.findViewById(R.id.grade_item_star3);
		star4 = (ImageView) view.findViewById(R.id.grade_item_star4);
		star5 = (ImageView) view.findViewById(R.id.grade_item_star5);
		nameRightImage = (ImageView) view.findViewById(R.id.grade_item_name_image);
		creditImage = (ImageView) view.findViewById(R.id.grade_item_credit_image);
		countImage = (ImageView) view.findViewById(R.id.grade_item_count_image);
	}
	
	private void setupRes(){
		// Each bitmap is looked up in the resource manager by file name; all five stars start
		// gray.
		creditImage.setImageBitmap(resourceManager.getResourceBitmap("credit_icon@3x.png"));
		countImage.setImageBitmap(resourceManager.getResourceBitmap("clickrate_icon@3x.png"));
		star1.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star2.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star3.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star4.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star5.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
	}

	/**
	 * These fields are assigned once in setupView, so every getter keeps returning the same view
	 * for the life of the row.
	 */
	public RelativeLayout getItemRel() {
		return itemRel;
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	public TextView getNameText() {
		return nameText;
	}

	public TextView getDescriptionText() {
		return descriptionText;
	}

	public TextView getCreditText() {
		return creditText;
	}

	public TextView getCountText() {
		return countText;
	}

	public ImageView getStar1() {
		return star1;
	}

	public ImageView getStar2() {
		return star2;
	}

	public ImageView getStar3() {
		return star3;
	}

	public ImageView getStar4() {
		return star4;
	}

	public ImageView getStar5() {
		return star5;
	}

	public ImageView getNameRightImage() {
		return nameRightImage;
	}
	
	
	
}
