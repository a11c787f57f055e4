/*
 * Builds a selectable course list row by inflating its layout, binding the child views into
 * fields, and setting default icons: an unselected choose mark, credit and click-count icons, and
 * five gray stars. The constructor must inflate before setRes runs, because setRes writes into the
 * views found during inflation. Only then does it attach the inflated tree and set a background
 * color. Callers fill in text and rating through the getters. The setters only swap the cached
 * field and never put the new view into the layout.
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
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ResourceManager;

public class ChooseClassesItemView extends RelativeLayout {

	/**
	 * Context kept from the constructor and used only to inflate the layout.
	 */
	private Context context;
	/**
	 * Root of the inflated row layout, added as a child of this view once it is bound and styled.
	 */
	private View view;

	private LinearLayout chooseLinear;
	private ImageView chooseImage;
	private ImageView leftImage;
	private TextView nameText;
	private TextView descriptionText;
	private TextView creditText;
	private TextView countText;
	/**
	 * The stars start gray in setRes; callers can collect them into an array for
	 * ViewUtils.setRankView to show a rating.
	 */
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ImageView creditImage; // 图标
	private ImageView countImage; // 计数图标

	private RelativeLayout itemAllRel; // 全体layout
	private RelativeLayout itemRel;

	private ColorManager colorManager = ColorManager.getInstance();
	private ResourceManager resourceManager = ResourceManager.getInstance();

	public ChooseClassesItemView(Context context) {
		super(context);
		this.context = context;
		// Must follow initView, since setRes dereferences the image fields bound there and would
		// fail on null.
		initView();
		setRes();
		// Attaching happens after binding and styling, so the row is complete when it first joins
		// this layout.
		addView(view);
		// Sets the background on this wrapper layout, not on the inflated child.
		setBackgroundResource(R.color.white_d3);
	}

	private void initView() {
		// Inflated with a null parent, so layout_ attributes on the layout root are ignored and
		// addView later supplies default parameters.
		view = LayoutInflater.from(context).inflate(
				R.layout.choose_classes_item_view, null);
		// Any id missing from this layout yields null here; for the image fields used by setRes,
		// that would fail during construction.
		itemAllRel = (RelativeLayout) view.findViewById(R.id.choose_all_rel);
		itemRel = (RelativeLayout) view.findViewById(R.id.item_rel);
		chooseLinear = (LinearLayout) view
				.findViewById(R.id.choose_item_choose_linear);
		chooseImage = (ImageView) view.findViewById(R.id.choose_item_image);
		leftImage = (ImageView) view.findViewById(R.id.choose_item_left_image);
		nameText = (TextView) view.findViewById(R.id.choose_item_name_text);
		descriptionText = (TextView) view
				.findViewById(R.id.choose_item_description_text);
		creditText = (TextView) view.findViewById(R.id.choose_item_credit_text);
		countText = (TextView) view.findViewById(R.id.choose_item_count_text);
		creditImage = (ImageView) view.findViewById(R.id.choose_item_credit_image);
		countImage = (ImageView) view.findViewById(R.id.choose_item_count_image);
		star1 = (ImageView) view.findViewById(R.id.choose_item_star1);
		star2 = (ImageView) view.findViewById(R.id.choose_item_star2);
		star3 = (ImageView) view.findViewById(R.id.choose_item_star3);
		star4 = (ImageView) view.findViewById(R.id.choose_item_star4);
		star5 = (ImageView) view.findViewById(R.id.choose_item_star5);
	}
	
	private void setRes(){
		// Each bitmap is requested from the resource manager by file name; the choose mark starts
		// in its unselected state.
		chooseImage.setImageBitmap(resourceManager.getResourceBitmap("unSelectSubject_icon@3x.png"));
		creditImage.setImageBitmap(resourceManager.getResourceBitmap("credit_icon@3x.png"));
		countImage.setImageBitmap(resourceManager.getResourceBitmap("clickrate_icon@3x.png"));
		star1.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star2.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star3.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star4.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
		star5.setImageBitmap(resourceManager.getResourceBitmap("gray_star_icon@3x.png"));
	}

	public RelativeLayout getItemRel() {
		return itemRel;
	}

	/**
	 * Replaces only the cached reference; the old view stays in the inflated layout, and the new
	 * one is not added anywhere. The same holds for every setter below.
	 */
	public void setItemRel(RelativeLayout itemRel) {
		this.itemRel = itemRel;
	}

	public LinearLayout getChooseLinear() {
		return chooseLinear;
	}

	public void setChooseLinear(LinearLayout chooseLinear) {
		this.chooseLinear = chooseLinear;
	}

	public ImageView getChooseImage() {
		return chooseImage;
	}

	public void setChooseImage(ImageView chooseImage) {
		this.chooseImage = chooseImage;
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(ImageView leftImage) {
		this.leftImage = leftImage;
	}

	public TextView getNameText() {
		return nameText;
	}

	public void setNameText(TextView nameText) {
		this.nameText = nameText;
	}

	public TextView getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(TextView descriptionText) {
		this.descriptionText = descriptionText;
	}

	public TextView getCreditText() {
		return creditText;
	}

	public void setCreditText(TextView creditText) {
		this.creditText = creditText;
	}

	public TextView getCountText() {
		return countText;
	}

	public void setCountText(TextView countText) {
		this.countText = countText;
	}

	public ImageView getStar1() {
		return star1;
	}

	public void setStar1(ImageView star1) {
		this.star1 = star1;
	}

	public ImageView getStar2() {
		return star2;
	}

	public void setStar2(ImageView star2) {
		this.star2 = star2;
	}

	public ImageView getStar3() {
		return star3;
	}

	public void setStar3(ImageView star3) {
		this.star3 = star3;
	}

	public ImageView getStar4() {
		return star4;
	}

	public void setStar4(ImageView star4) {
		this.star4 = star4;
	}

	public ImageView getStar5() {
		return star5;
	}

	public void setStar5(ImageView star5) {
		this.star5 = star5;
	}

	/**
	 * Outer container from the layout, exposed read-only, unlike the other fields here.
	 */
	public RelativeLayout getItemAllRel() {
		return itemAllRel;
	}
	
}
