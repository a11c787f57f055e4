/*
 * Builds the side menu beside the home screen: it inflates the menu layout, looks up each row and
 * its icon, and colours them from ColorManager and ResourceManager before wiring the click
 * handlers. onResume refreshes the account header each time the fragment comes back, reading the
 * avatar, token and display name from the shared account preferences. Most rows start another
 * activity. The cache row asks for confirmation before clearing both the data cache and the image
 * cache. The logout text runs a server logout and, on success, clears the stored avatar and token
 * and puts a new HomeListFragment into the centre frame.
 */
package com.ixnozo.application.activity.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.AboutActivity;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.activity.account.UpdatePswActivity;
import com.ixnozo.application.activity.message.MessageListActivity;
import com.ixnozo.application.activity.message.UpdateThemeActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.ui.view.CircleImageView;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

public class RightFragment extends Fragment {
	/**
	 * Root inflated in onCreateView; every lookup in initView goes through it, so it must be set
	 * first.
	 */
	private View view;
	private Context context;
	/**
	 * Created in onCreateView on the main thread, so runnables posted from the logout callbacks
	 * run there and may touch views and dialogs.
	 */
	private Handler handler;
	/**
	 * Created anew on each logout in onPreExecute and kept in a field so that whichever server
	 * callback fires can dismiss it.
	 */
	private ProgressDialog submitDialog;
	private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();// 偏好设置管理
	private LearnServerManager learnServerManager = ManagerFactory.getInstance().getLearnServerManager();// 用户http请求管理
	private ColorManager colorManager = ColorManager.getInstance();// 颜色配置管理
	private ResourceManager resourceManager = ResourceManager.getInstance();// 图片配置管理
	/**
	 * Both caches are assigned only in onCreateView, so onResume and clearCache rely on the view
	 * having been created first.
	 */
	private CacheManager cacheManager;// 缓存管理
	private ImageCacheLoader imageCacheLoader;// 缓存图片加在
	private CircleImageView photoImage;// 个人头像
	private TextView logoutText, nameText, setPswText, setMsgText,
			setCacheCountText, setCacheText, setAboutText, setLearnText,
			setThemeText, setLearnCountText, setMsgCountText;// 文本
	private RelativeLayout upPswRel, messageRel, clearCacheRel, xunbRel,
			upThemeRel, aboutRel;// 行容器
	private ImageView line1, line2, line3, line4, line5, line6, line7,
			setPswImage, setMsgImage, setCacheImage, setLearnImage,
			setThemeImage, setAboutImage;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order below matters: initView fills the view fields that setTextColor and setRelClick
		// then dereference, and calling either earlier would throw NullPointerException.
		view = inflater.inflate(R.layout.home_right_fragment, null);
		context = getActivity();
		handler = new Handler();
		imageCacheLoader = ImageCacheLoader.getInterface(context);
		cacheManager = CacheManager.getInstance();
		initView();
		setTextColor();
		setRelClick();
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		// Adds nothing beyond the superclass call.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 判断登陆
		if (StringUtils.isNotEmpty(preferenceKeyManager.getAccountSettings()
				.avatar().get())) {
			// The bitmap is passed to downLoad together with the stored avatar value and the
			// target view.
			Bitmap photoBitmap = resourceManager
					.getResourceBitmap("index_navigation_logo_icon@3x.png");
			imageCacheLoader.downLoad(preferenceKeyManager.getAccountSettings()
					.avatar().get(), photoImage, photoBitmap);
		} else {
			// Without a stored avatar, e.g. after logout, the photo is empty as on a new view.
			photoImage.setImageDrawable(null);
		}
		// The logout text shows only while a token is stored; INVISIBLE rather than GONE keeps its
		// space, so the header layout does not shift.
		if (StringUtils.isNotEmpty(preferenceKeyManager.getAccountSettings()
				.token().get())) {
			logoutText.setVisibility(View.VISIBLE);
		} else {
			logoutText.setVisibility(View.INVISIBLE);
		}

		String displayName = preferenceKeyManager.getAccountSettings()
				.displayName().get();
		// When the stored name is empty, the text view keeps whatever it showed before; nothing
		// clears it here.
		if (StringUtils.isNotEmpty(displayName)) {
			nameText.setText(displayName);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		RelativeLayout rightRelative = (RelativeLayout) view
				.findViewById(R.id.home_right);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so each
		// colour from ColorManager must be a form such as #RRGGBB.
		rightRelative.setBackgroundColor(Color.parseColor(colorManager
				.getColors().getSideMenuBackgroundColor()));
		logoutText = (TextView) view.findViewById(R.id.home_right_logout_text);// 注销
		photoImage = (CircleImageView) view.findViewById(R.id.home_right_photo);// 头像
		nameText = (TextView) view.findViewById(R.id.home_right_name_text);// 姓名
		upPswRel = (RelativeLayout) view.findViewById(R.id.right_update_psw);// 修改密码
		setPswText = (TextView) view.findViewById(R.id.right_set_psw_text);
		messageRel = (RelativeLayout) view.findViewById(R.id.right_message);// 消息
		setMsgText = (TextView) view.findViewById(R.id.right_set_msg_text);
		setMsgCountText = (TextView) view
				.findViewById(R.id.right_set_msg_count_text);
		clearCacheRel = (RelativeLayout) view.findViewById(R.id.right_clear_cache);// 清除缓存
		setCacheCountText = (TextView) view
				.findViewById(R.id.right_set_cache_count_text);
		setCacheText = (TextView) view.findViewById(R.id.right_set_cache_text);
		xunbRel = (RelativeLayout) view.findViewById(R.id.right_learn_currency);// 学币
		setLearnText = (TextView) view
				.findViewById(R.id.right_set_learn_currency_text);
		setLearnCountText = (TextView) view
				.findViewById(R.id.right_set_learn_currency_count_text);
		upThemeRel = (RelativeLayout) view.findViewById(R.id.right_update_theme);// 升级主题
		setThemeText = (TextView) view
				.findViewById(R.id.right_set_update_theme_text);
		aboutRel = (RelativeLayout) view.findViewById(R.id.right_about);// 关于
		setAboutText = (TextView) view.findViewById(R.id.right_set_about_text);

		// Seven separator images; setTextColor gives each the same separator colour.
		line1 = (ImageView) view.findViewById(R.id.right_line_image1);
		line2 = (ImageView) view.findViewById(R.id.right_line_image2);
		line3 = (ImageView) view.findViewById(R.id.right_line_image3);
		line4 = (ImageView) view.findViewById(R.id.right_line_image4);
		line5 = (ImageView) view.findViewById(R.id.right_line_image5);
		line6 = (ImageView) view.findViewById(R.id.right_line_image6);
		line7 = (ImageView) view.findViewById(R.id.right_line_image7);

		// Row icons, filled with bitmaps by asset name in setTextColor.
		setPswImage = (ImageView) view.findViewById(R.id.right_set_psw_image);
		setMsgImage = (ImageView) view.findViewById(R.id.right_set_msg_image);
		setCacheImage = (ImageView) view.findViewById(R.id.right_set_cache_image);
		setLearnImage = (ImageView) view.findViewById(R.id.right_set_learn_currency_image);
		setThemeImage = (ImageView) view.findViewById(R.id.right_set_update_theme_image);
		setAboutImage = (ImageView) view.findViewById(R.id.right_set_about_image);
	}

	/**
	 * 设置颜色
	 */
	private void setTextColor() {
		// Besides text colours, this sets the logout background, the separator backgrounds and the
		// row icons.
		logoutText.setTextColor(Color.parseColor(colorManager.getColors()
				.getLogoutBtnTitleColor()));
		logoutText.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getLogoutBtnBackgroundColor()));
		nameText.setTextColor(Color.parseColor(colorManager.getColors()
				.getUsernameTextColor()));
		// All row labels and count texts share the single side-menu label colour.
		setPswText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setMsgText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setMsgCountText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setCacheCountText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setCacheText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setLearnText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setLearnCountText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setThemeText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		setAboutText.setTextColor(Color.parseColor(colorManager.getColors()
				.getSideMenuLabelTextColor()));
		line1.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		line2.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		line3.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		line4.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		line5.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		line6.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		line7.setBackgroundColor(Color.parseColor(colorManager.getColors()
				.getSideMenuSepatorColor()));
		// Each icon is fetched from ResourceManager by its asset file name.
		setPswImage.setImageBitmap(resourceManager.getResourceBitmap("modifyPwd_icon@3x.png"));
		setMsgImage.setImageBitmap(resourceManager.getResourceBitmap("systemMessage_icon@3x.png"));
		setCacheImage.setImageBitmap(resourceManager.getResourceBitmap("clearCache_icon@3x.png"));
		setLearnImage.setImageBitmap(resourceManager.getResourceBitmap("learning_icon@3x.png"));
		setThemeImage.setImageBitmap(resourceManager.getResourceBitmap("changeTheme_icon@3x.png"));
		setAboutImage.setImageBitmap(resourceManager.getResourceBitmap("about_icon@3x.png"));
		
	}

	/**
	 * 设置点击事件
	 */
	private void setRelClick() {

		logoutText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token is read at click time rather than when the listener is set, so a token
				// stored after the view was built is the one sent.
				logout(preferenceKeyManager.getAccountSettings().token().get());
			}
		});

		upPswRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, UpdatePswActivity.class));// 修改密码
			}
		});

		messageRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MessageListActivity.class));// 消息
			}
		});

		xunbRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LoginActivity.class));// 学币
			}
		});

		upThemeRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, UpdateThemeActivity.class));// 升级主题
			}
		});

		clearCacheRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a confirmation dialog; nothing is cleared until its ok text is tapped.
				clearCache();
			}
		});

		aboutRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AboutActivity.class));// 关于
			}
		});
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		// The confirmation reuses the exit-dialog layout; only its cancel and ok views are looked
		// up and wired.
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.exit_dialog_view, null);

		TextView cancelText = (TextView) dialogView
				.findViewById(R.id.exit_dialog_cancel);
		TextView okText = (TextView) dialogView
				.findViewById(R.id.exit_dialog_ok);

		// Declared final so that both click listeners below can dismiss the same dialog.
		final Dialog dialog = DialogFactory.createViewDialog(context,
				dialogView);

		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses first, then clears the data cache and the image cache together on the
				// same tap, then shows a short toast.
				dialog.dismiss();
				cacheManager.clear();
				imageCacheLoader.clearImageCache();
				Toast.makeText(context, "清除完成", Toast.LENGTH_SHORT).show();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel only closes the dialog; both caches stay as they are.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 注销
	 */
	private void logout(final String token) {
		// The token was captured when the logout text was clicked and is passed in as a final
		// parameter.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog stays up until one of the three callbacks below posts its
				// dismissal.
				submitDialog = DialogFactory.createProgressDialog(context, "正在注销登录");
				submitDialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// The call is made from the AsyncTask worker thread, and every callback posts its
				// UI work through handler instead of touching views or dialogs directly.
				learnServerManager.logout(token, new LearnHttpCallback() {

					@Override
					public void callback(String resultParam) {
						// Avatar and token are cleared before the UI update, so the next onResume
						// empties the photo and hides the logout text; the display name is left
						// stored.
						preferenceKeyManager.getAccountSettings().avatar().set(
								null);
						preferenceKeyManager.getAccountSettings().token()
								.set(null);

						handler.post(new Runnable() {

							@Override
							public void run() {
								submitDialog.dismiss();

								// getActivity() must still return the host here; if the fragment
								// has been detached by the time the runnable runs, this line
								// throws NullPointerException.
								FragmentTransaction ft = getActivity()
										.getSupportFragmentManager()
										.beginTransaction();
								HomeListFragment fragment = new HomeListFragment();
								if (fragment.isAdded()) {
									fragment.onResume();
									ft.show(fragment);
								} else {
									// Puts the fresh HomeListFragment into R.id.center_frame,
									// replacing whatever fragment sat there.
									ft.replace(R.id.center_frame, fragment);
								}
								// After committing, the host is cast to HomeActivity to call
								// showRight, so this fragment must be hosted by HomeActivity or
								// the cast throws ClassCastException.
								ft.commit();
								((HomeActivity) getActivity()).showRight();
							}
						});
					}

					@Override
					public void error(final LearnException expt) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								submitDialog.dismiss();
								Toast.makeText(context, expt.getDescription(),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void prompt(final String promptDescr) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								submitDialog.dismiss();
								Toast.makeText(context, promptDescr,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				});
				// The result is unused; all outcomes are handled inside the callbacks above.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Adds nothing beyond the superclass call; dialog dismissal is done by the
				// callbacks, not here.
				super.onPostExecute(result);
			}
		}.execute();

	}
}
