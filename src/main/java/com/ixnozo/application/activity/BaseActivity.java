/*
 * Base for the app's activities. onCreate fetches the shared managers from their singletons, makes
 * an image cache loader and a Gson, and then calls doOnCreate, which subclasses override to build
 * their screens. The class also offers helpers for trimmed EditText text, dip-to-pixel conversion,
 * hiding the keyboard and sending the user to login. It adds a double back-press exit that a
 * subclass switches on by overriding isExit.
 */
package com.ixnozo.application.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.util.Log;

public class BaseActivity extends FragmentActivity {

	public Log logger = Log.build(getClass());

	protected Context context;

	protected AssetManager assetManager;

	protected LearnServerManager learnServerManager;

	protected ResourceManager resourceManager;

	protected ColorManager colorManager;

	protected PreferenceKeyManager preferenceKeyManager;

	protected ImageCacheLoader imageCacheLoader;
	
	protected CourseManager courseManager;

	public long mExitTime;

	protected Gson gson = new Gson();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before any content view is set; subclasses set theirs in doOnCreate, which is
		// why that hook is called last.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The application context outlives the activity; subclasses that need an activity context
		// overwrite this field.
		context = this.getApplicationContext();

		assetManager = ManagerFactory.getInstance().getAssetManager();

		resourceManager = ResourceManager.getInstance();
		colorManager = ColorManager.getInstance();

		learnServerManager = ManagerFactory.getInstance()
				.getLearnServerManager();
		preferenceKeyManager = ManagerFactory.getInstance()
				.getPreferenceKeyManager();
		// Unlike the shared managers, a new loader is made for each activity.
		imageCacheLoader = new ImageCacheLoader(context);
		courseManager = ManagerFactory.getInstance()
		.getCourseManager();

		this.doOnCreate(savedInstanceState);
	}

	protected void doOnCreate(Bundle savedInstanceState) {
	}
	
	public String getEditText(EditText editText){
		return editText.getText().toString().trim();
	}

	protected boolean isExit() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isKNDown = false;

		if (isExit() && keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint. For example, a
			// press at t and another at t+3000 ms exit the process, while a second press at t+6000
			// only repeats the hint and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 5000) {
				Toast.makeText(context, "再按一次返回键将退出",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				mExitTime = 0;
				System.exit(0);
			}
			isKNDown = true;
		} else {
			isKNDown = super.onKeyDown(keyCode, event);
		}
		return isKNDown;
	}

	private float density;
	
	protected int getPx(int dip) {
		// Density is read once and cached, with 0 meaning not yet read. The cast truncates, so at
		// density 1.5, 10 dip gives 15 px and 5 dip gives 7 px.
		if (0 == density) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		return (int) (dip * density);
	}
	
	public void hideKeyBoard(EditText editText) {  
		if (editText != null) {  
		// 得到InputMethodManager的实例  
			InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘  
			imm.hideSoftInputFromWindow(
					editText.getWindowToken(),0);
			
		}  
	}
	
	protected void startLoginActivity() {
		Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT)
				.show();
		// Finishes this screen before opening login, so pressing back from login does not return
		// here.
		BaseActivity.this.finish();
		startActivity(new Intent(BaseActivity.this,
				LoginActivity.class));
	}
}
