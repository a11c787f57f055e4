/*
 * Reusable title bar that inflates its layout and exposes the left, middle and right slots, plus a
 * message-count image, through getters. Its constructor takes an AttributeSet, so it can be
 * declared in XML layouts, but the attributes are only passed to the superclass; nothing in the
 * header reads them. No images or text are set here, so each screen must fill in the slots it
 * uses.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnozo.application.R;

public class HeaderView extends RelativeLayout {
	
	private Context context;
	private View view;
	
	private RelativeLayout headerRel;
	
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView rightImage2;
	private ImageView middleImage;
	private TextView middleText;
	private TextView rightText2;
	private ImageView countImage;

	
	
	public HeaderView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		initView();
		// The inflated tree is attached only after all its views are bound.
		addView(view);
	}
	
	private void initView(){
		// Inflated with a null parent, so layout_ attributes on the layout root are ignored;
		// addView then supplies default parameters.
		view = LayoutInflater.from(context).inflate(R.layout.header_view, null);
		
		headerRel = (RelativeLayout) view.findViewById(R.id.header_rel);
		
		leftImage = (ImageView) view.findViewById(R.id.header_left_image);
		rightImage = (ImageView) view.findViewById(R.id.header_right_image);
		rightImage2 = (ImageView) view.findViewById(R.id.header_right_image2);
		middleImage = (ImageView) view.findViewById(R.id.header_middle_image);
		middleText = (TextView) view.findViewById(R.id.header_middle_text);
		// The count image field is bound from the layout's message image id.
		countImage = (ImageView) view.findViewById(R.id.header_msg_image);
		rightText2 = (TextView) view.findViewById(R.id.header_right_text2);
	}

	public ImageView getCountImage() {
		return countImage;
	}

	public RelativeLayout getHeaderRel() {
		return headerRel;
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	/**
	 * Swaps only the cached field; the view shown in the header does not change, and the new view
	 * is not added. The other setters behave the same way.
	 */
	public void setLeftImage(ImageView leftImage) {
		this.leftImage = leftImage;
	}

	public ImageView getRightImage() {
		return rightImage;
	}

	public void setRightImage(ImageView rightImage) {
		this.rightImage = rightImage;
	}

	public ImageView getMiddleImage() {
		return middleImage;
	}

	public void setMiddleImage(ImageView middleImage) {
		this.middleImage = middleImage;
	}

	public TextView getMiddleText() {
		return middleText;
	}

	public void setMiddleText(TextView middleText) {
		this.middleText = middleText;
	}

	/**
	 * The second right-side slots have getters only, so they always return the views found in
	 * initView.
	 */
	public ImageView getRightImage2() {
		return rightImage2;
	}

	public TextView getRightText2() {
		return rightText2;
	}
	
	
}
