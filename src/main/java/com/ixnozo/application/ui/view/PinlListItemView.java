/*
 * Inflates pinl_list_item_view without a parent, keeps its two text views and adds the tree as
 * this layout's only child. Callers fill both texts through the getters.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnozo.application.R;

/**
 * Comment row: the commenting user and the comment.
 */
public class PinlListItemView extends LinearLayout {
	private Context context;
	private View view;

	private TextView nameText;
	private TextView contentText;

	public PinlListItemView(Context context) {
		super(context);
		this.context = context;
		// Must come before initView, which searches the inflated view for its children.
		view = LayoutInflater.from(context).inflate(R.layout.pinl_list_item_view, null);
		initView();
		addView(view);
	}

	private void initView() {
		nameText = (TextView) view.findViewById(R.id.item_view_huif_text);
		contentText = (TextView) view.findViewById(R.id.item_view_content_text);
	}

	public TextView getNameText() {
		return nameText;
	}

	public TextView getContentText() {
		return contentText;
	}
}
