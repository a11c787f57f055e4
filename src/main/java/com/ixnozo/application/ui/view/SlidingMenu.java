package com.ixnozo.application.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnozo.application.util.DeviceUtils;

/**
 * Holds a left menu (135 dp wide), a right menu (225 dp wide) and the centre view on top of
 * them. Showing a menu makes it visible and moves the centre view aside by its width; hiding
 * moves the centre back and hides both menus. showLeftView and showRightView toggle.
 */
public class SlidingMenu extends RelativeLayout {

	private View leftView;
	private View rightView;
	private View centerView;

	private int leftWidth;
	private int rightWidth;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftWidth = DeviceUtils.getPx(context, 135);
		rightWidth = DeviceUtils.getPx(context, 225);
	}

	public void setLeftView(View view) {
		LayoutParams params = new LayoutParams(leftWidth, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		view.setVisibility(View.GONE);
		// index 0 keeps the menus under the centre view
		addView(view, 0, params);
		leftView = view;
	}

	public void setRightView(View view) {
		LayoutParams params = new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		view.setVisibility(View.GONE);
		addView(view, 0, params);
		rightView = view;
	}

	public void setCenterView(View view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		centerView = view;
	}

	public View getSlidingView() {
		return centerView;
	}

	public boolean isLeftShowing() {
		return leftView.getVisibility() == View.VISIBLE;
	}

	public boolean isRightShowing() {
		return rightView.getVisibility() == View.VISIBLE;
	}

	public boolean isShowing() {
		return isLeftShowing() || isRightShowing();
	}

	public void showLeftView() {
		if (isLeftShowing()) {
			hideMenuView();
			return;
		}
		hideMenuView();
		leftView.setVisibility(View.VISIBLE);
		centerView.setTranslationX(leftWidth);
	}

	public void showRightView() {
		if (isRightShowing()) {
			hideMenuView();
			return;
		}
		hideMenuView();
		rightView.setVisibility(View.VISIBLE);
		centerView.setTranslationX(-rightWidth);
	}

	public void hideMenuView() {
		leftView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		centerView.setTranslationX(0);
	}
}
