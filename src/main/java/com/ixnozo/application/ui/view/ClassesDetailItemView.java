/*
 * Builds a course detail row by inflating its layout with a null parent, caching the child views
 * in fields, and setting the credit and click-count icons and five gray stars before attaching the
 * tree. Unlike the course chooser row, it sets no background and leaves the choose image, left
 * image and name-side image empty. Callers fill in all text, images and the rating through the
 * getters, which have no matching setters.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnozo.application.R;
import com.ixnozo.application.manager.ResourceManager;

public class ClassesDetailItemView extends RelativeLayout {

	private Context context;
	private View view;

	private LinearLayout itemLinear;
	private ImageView leftImage;
	private TextView nameText;
	private TextView creditText;
	private TextView countText;
	private TextView contentText;

	/**
	 * Typed as a plain View, so callers need a cast for any layout-specific method.
	 */
	private View chooseLinear;
	private ImageView chooseItemImage;
	private ImageView nameRightImage;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

	private ImageView creditImage;

	private ImageView countImage;

	private ResourceManager resourceManager = ResourceManager.getInstance();

	public ClassesDetailItemView(Context context) {
		super(context);

		this.context = context;
		// initView must run first, because setupRes writes into the image fields it binds.
		initView();
		setupRes();
		// The tree is attached only after its icons are set.
		addView(view);
	}

	private void initView() {
		// A null parent means layout_ attributes on the layout root are ignored; addView supplies
		// default parameters instead.
		view = LayoutInflater.from(context).inflate(
				R.layout.classes_detail_item_view, null);

		itemLinear = (LinearLayout) view.findViewById(R.id.item_view_linear);
		leftImage = (ImageView) view.findViewById(R.id.item_view_left_image);
		nameText = (TextView) view.findViewById(R.id.item_view_name_text);
		nameRightImage = (ImageView) view.findViewById(R.id.item_view_name_image);
		creditText = (TextView) view.findViewById(R.id.item_credit_text);
		countText = (TextView) view.findViewById(R.id.item_count_text);
		// Uses the same ids as the course chooser row, but looks them up only within this view's
		// own layout.
		chooseLinear = view.findViewById(R.id.choose_item_choose_linear);
		chooseItemImage = (ImageView) view.findViewById(R.id.choose_item_image);
		star1 = (ImageView) view.findViewById(R.id.item_star1);
		star2 = (ImageView) view.findViewById(R.id.item_star2);
		star3 = (ImageView) view.findViewById(R.id.item_star3);
		star4 = (ImageView) view.findViewById(R.id.item_star4);
		star5 = (ImageView) view.findViewById(R.id.item_star5);
		contentText = (TextView) view.findViewById(R.id.item_view_text);
		creditImage = (ImageView) view.findViewById(R.id.item_credit_image);
		countImage = (ImageView) view.findViewById(R.id.item_count_image);
	}

	private void setupRes() {
		// Bitmaps are requested from the resource manager by file name; the stars all start gray
		// until a rating is applied.
		creditImage.setImageBitmap(resourceManager
				.getResourceBitmap("credit_icon@3x.png"));
		countImage.setImageBitmap(resourceManager
				.getResourceBitmap("clickrate_icon@3x.png"));
		star1.setImageBitmap(resourceManager
				.getResourceBitmap("gray_star_icon@3x.png"));
		star2.setImageBitmap(resourceManager
				.getResourceBitmap("gray_star_icon@3x.png"));
		star3.setImageBitmap(resourceManager
				.getResourceBitmap("gray_star_icon@3x.png"));
		star4.setImageBitmap(resourceManager
				.getResourceBitmap("gray_star_icon@3x.png"));
		star5.setImageBitmap(resourceManager
				.getResourceBitmap("gray_star_icon@3x.png"));
	}

	/**
	 * Getters return the views bound in initView. Nothing reassigns these fields after
	 * construction, so the same view is returned on every call.
	 */
	public LinearLayout getItemLinear() {
		return itemLinear;
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	public TextView getNameText() {
		return nameText;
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

	public TextView getContentText() {
		return contentText;
	}

	public ImageView getNameRightImage() {
		return nameRightImage;
	}

	public View getChooseLinear() {
		return chooseLinear;
	}

	public ImageView getChooseItemImage() {
		return chooseItemImage;
	}

}
