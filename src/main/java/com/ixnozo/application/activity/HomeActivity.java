/*
 * Builds the home screen as a sliding menu with left, right and center panes and fills each pane
 * with its fragment in one transaction. Touches are checked before normal dispatch, so a tap
 * outside an open side menu closes it; the menu is also closed on pause. showLeft and showRight
 * open a side, and isExit returning true turns on BaseActivity's double back-press exit.
 */
package com.ixnozo.application.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.fragment.CenterTabHostFragment;
import com.ixnozo.application.activity.fragment.HomeListFragment;
import com.ixnozo.application.activity.fragment.LeftFragment;
import com.ixnozo.application.activity.fragment.RightFragment;
import com.ixnozo.application.ui.view.SlidingMenu;
import com.ixnozo.application.util.DeviceUtils;

public class HomeActivity extends BaseActivity{

	private SlidingMenu slidingMenu;

	private FragmentTransaction ft;

	private HomeListFragment centerFragment;
	private LeftFragment leftFragment;
	private RightFragment rightFragment;
	
	private ImageView imageView;

	private CenterTabHostFragment centerTabHostFragment;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		super.doOnCreate(savedInstanceState);
		this.setContentView(R.layout.home_activity);
		context = this;
		
		initView();
	}

	private void initView(){
		slidingMenu = (SlidingMenu)findViewById(R.id.slidingMenu);
		slidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		slidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));

		View centerView = getLayoutInflater().inflate(
				R.layout.center_frame, null);
		slidingMenu.setCenterView(centerView);

		//导航栏
		ft = getSupportFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		rightFragment = new RightFragment();
		ft.replace(R.id.left_frame, leftFragment);
		ft.replace(R.id.right_frame, rightFragment);

		centerFragment = new HomeListFragment();
		ft.replace(R.id.center_frame, centerFragment);
		ft.commit();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Only the first touch down is checked; moves and ups pass through as usual.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (slidingMenu.isShowing()) {
				int touchX = (int) event.getX();
				Rect rect = new Rect();
				slidingMenu.getSlidingView().getLocalVisibleRect(rect);
				boolean isHidden = false; 
				// a touch outside the open menu closes it
				if (slidingMenu.isLeftShowing()) {
					// The left menu is taken to be 135 dip wide. At density 3 that is 405 px, so a
					// touch at x 500 closes the menu, while a touch at x 300 lands inside it.
					int leftWidth = DeviceUtils.getPx(context, 135);
					if (touchX > leftWidth) {
						isHidden = true;
					}
				} else if (slidingMenu.isRightShowing()) {
					// The right menu is taken to be 225 dip wide from the right edge. On a 1080 px
					// window at density 3 that is 675 px, so only x below 405 closes it.
					int rightWidth = DeviceUtils.getPx(context, 225);
					if(touchX < DeviceUtils.getWindowWidth(this) - rightWidth){
						isHidden = true;
					}
				}
				if (isHidden) {
					slidingMenu.hideMenuView();
					// Returning true consumes the down, so the tap that closes the menu does not
					// also reach a view underneath.
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open side so the center pane shows when the screen comes back.
		slidingMenu.hideMenuView();
	}

	public void showLeft(){
		slidingMenu.showLeftView();
	}

	public void showRight(){
		slidingMenu.showRightView();
	}
	
	public CenterTabHostFragment getCenterTabHostFragment()
	{
		// Made on first request and reused after that; nothing here adds it to a transaction.
		if(centerTabHostFragment==null)
		{
			centerTabHostFragment = new CenterTabHostFragment();
		}
		return centerTabHostFragment;
	}

	@Override
	protected boolean isExit() {
		return true;
	}
}
