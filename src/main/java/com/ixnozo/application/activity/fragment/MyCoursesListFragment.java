/*
 * Shows the signed-in user's course list in a ListFragment hosted by HomeActivity, with a
 * three-way filter row and pull-to-refresh. onCreateView builds the header, the list and the
 * filter row. onResume, a filter change and a pull each start an AsyncTask that asks
 * LearnServerManager for courses, using the stored token and the current type code. The server
 * callback parses the JSON with Gson and posts the result to the UI handler, where refreshList
 * fills the adapter and the course cache. The shared fields token, type and checkType decide what
 * each request asks for, and no request is made while the token is empty.
 */
package com.ixnozo.application.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.model.result.CourseResult;
import com.ixnozo.application.ui.adapter.GradeListAdapter;
import com.ixnozo.application.ui.listener.OnRefreshListener;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.RefreshListView;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.List;

public class MyCoursesListFragment extends ListFragment {

	private Context context;
	private HeaderView headerView;
	private TextView typeAllText;
	private TextView typeXuanText;
	private TextView typeBiText;
	private ImageView typeAllImage;
	private ImageView typeXuanImage;
	private ImageView typeBiImage;
	private RelativeLayout typeAllRel;
	private RelativeLayout typeXuanRel;
	private RelativeLayout typeBiRel;
	private GradeListAdapter listAdapter;
	private RefreshListView refreshListView;
	private String title = "学习中心";
	private LearnServerManager learnServerManager;
	private PreferenceKeyManager preferenceKeyManager;
	private CacheManager cacheManager;
	private ImageCacheLoader imageCacheLoader;
	private Handler handlerUI;
	private ColorManager colorManager;
	private Gson gson;
	private View view;
	private ResourceManager resourceManager;
	private String token;
	private int checkType = 0;//此类型为列表分类选择的结果
	/**
	 * Server-side code for the chosen tab. The tabs pair checkType with type as follows: all is 0
	 * with 2, Xuan is 1 with 1, and Bi is 2 with 0. Both fields start on the all tab.
	 */
	private int type = 2;

	/**
	 * Only singletons and a Gson are gathered here. Anything that needs a Context waits for
	 * onCreateView, because the fragment is not yet attached to an activity when it is
	 * constructed.
	 */
	public MyCoursesListFragment() {
		this.learnServerManager = ManagerFactory.getInstance().getLearnServerManager();
		this.preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
		this.cacheManager = CacheManager.getInstance();
		this.gson = new Gson();
		this.resourceManager = ResourceManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.center_list_fragment, null);

		context = getActivity();
		imageCacheLoader = new ImageCacheLoader(context);
		colorManager = ColorManager.getInstance();
		// Created on the main thread, so the Runnables posted from the server callbacks run on the
		// UI thread and can touch the adapter.
		handlerUI = new Handler();
		// The token is read here and again on each resume, so a login or logout made meanwhile
		// reaches onResume, the filter clicks and pull-to-refresh. The avatar click rereads
		// preferences itself.
		token = preferenceKeyManager.getAccountSettings().token().get();
		// Order matters: initView assigns the views and the adapter that the three setup calls
		// after it use.
		initView();
		setupHeaderView();
		setupList();
		setupTypeView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		token = preferenceKeyManager.getAccountSettings().token().get();
		if (StringUtils.isNotEmpty(token)) {
			// Each resume reloads the list behind a progress dialog. With an empty token nothing
			// is sent, and the list keeps whatever it last showed.
			new FindContentProgressTask().execute(token);
		}
	}

	private void initView() {
		headerView = (HeaderView) view.findViewById(R.id.header_view);
		refreshListView = (RefreshListView) view.findViewById(android.R.id.list);
		typeAllRel = (RelativeLayout) view.findViewById(R.id.center_type_all_rel);
		typeXuanRel = (RelativeLayout) view.findViewById(R.id.center_type_xuan_rel);
		typeBiRel = (RelativeLayout) view.findViewById(R.id.center_type_bi_rel);
		typeAllImage = (ImageView) view.findViewById(R.id.center_type_all_image);
		typeXuanImage = (ImageView) view.findViewById(R.id.center_type_xuan_image);
		typeBiImage = (ImageView) view.findViewById(R.id.center_type_bi_image);
		typeAllText = (TextView) view.findViewById(R.id.center_type_all_text);
		typeXuanText = (TextView) view.findViewById(R.id.center_type_xuan_text);
		typeBiText = (TextView) view.findViewById(R.id.center_type_bi_text);
		// Created here and attached to the list in setupList.
		listAdapter = new GradeListAdapter(context);
	}

	private void setupHeaderView() {
		// The color string from ColorManager goes through Color.parseColor, which throws
		// IllegalArgumentException if it cannot parse it.
		headerView.getHeaderRel().setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
		headerView.getMiddleText().setText(title);
		headerView.getMiddleImage().setVisibility(View.GONE);
		Bitmap photoBitmap = resourceManager.getResourceBitmap("login_icon@3x.png");
		// With a stored avatar URL, the image loader fills the right header image and is given
		// photoBitmap as its fallback. With a blank URL, the fallback icon is set directly.
		if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().avatar().get())) {
			imageCacheLoader.downLoad(preferenceKeyManager.getAccountSettings().avatar().get(), headerView.getRightImage(), photoBitmap);
		} else {
			headerView.getRightImage().setImageBitmap(resourceManager.getResourceBitmap("login_icon@3x.png"));
		}

		headerView.getLeftImage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).showLeft();
			}
		});

		headerView.getRightImage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the token fresh from preferences rather than from the field, so a login
				// made after the last resume is seen here.
				if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().token().get())) {
					((HomeActivity) getActivity()).showRight();
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});
	}

	private void setupTypeView() {
		typeAllRel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with checkType 1, tapping this tab sets type to 2, restyles the
				// row, reloads and sets checkType to 0. A second tap finds checkType already 0, so
				// it skips the restyle and the reload.
				type = 2;
				if (checkType != 0) {
					typeAllText.setTextColor(getResources().getColor(R.color.top_bar_color));
					typeXuanText.setTextColor(getResources().getColor(R.color.light_gray));
					typeBiText.setTextColor(getResources().getColor(R.color.light_gray));
					typeAllImage.setVisibility(View.VISIBLE);
					typeXuanImage.setVisibility(View.GONE);
					typeBiImage.setVisibility(View.GONE);
					// Uses the token field as last read in onCreateView or onResume.
					if (StringUtils.isNotEmpty(token)) {
						new FindContentProgressTask().execute(token);
					}
				}
				checkType = 0;
			}
		});

		typeXuanRel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reassigned even when this tab is already selected; the value is the same, so a
				// repeat tap changes nothing.
				type = 1;
				if (checkType != 1) {
					typeAllText.setTextColor(getResources().getColor(R.color.light_gray));
					typeXuanText.setTextColor(getResources().getColor(R.color.top_bar_color));
					typeBiText.setTextColor(getResources().getColor(R.color.light_gray));
					typeAllImage.setVisibility(View.GONE);
					typeXuanImage.setVisibility(View.VISIBLE);
					typeBiImage.setVisibility(View.GONE);
					if (StringUtils.isNotEmpty(token)) {
						new FindContentProgressTask().execute(token);
					}
				}
				checkType = 1;
			}
		});

		typeBiRel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				// Same pattern as the other tabs: restyle and reload only when the selection
				// actually changes.
				if (checkType != 2) {
					typeAllText.setTextColor(getResources().getColor(R.color.light_gray));
					typeXuanText.setTextColor(getResources().getColor(R.color.light_gray));
					typeBiText.setTextColor(getResources().getColor(R.color.top_bar_color));
					typeAllImage.setVisibility(View.GONE);
					typeXuanImage.setVisibility(View.GONE);
					typeBiImage.setVisibility(View.VISIBLE);
					if (StringUtils.isNotEmpty(token)) {
						new FindContentProgressTask().execute(token);
					}
				}
				checkType = 2;
			}
		});
	}

	private void setupList() {
		refreshListView.setAdapter(listAdapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads through FindContentTask, which shows no dialog and ends the pull
				// animation in onPostExecute.
				if (StringUtils.isNotEmpty(token)) {
					new FindContentTask().execute(token);
				}
			}

			@Override
			public void onLoadMoring() {
			}
		}, 11);
	}

	private void refreshList(List<Course> courses) {
		// A null list leaves both the adapter and the cache untouched. An empty list clears the
		// shown rows and caches the empty result.
		if (courses != null) {
			listAdapter.setObjects(courses);
			listAdapter.notifyDataSetChanged();
			cacheManager.setMyCourses(courses);
		}
	}

	class FindContentTask extends AsyncTask<String, Object, Object> {
		@Override
		protected Object doInBackground(String... params) {
			// params[0] is the token given to execute. type is read when the background thread
			// runs, so the most recently chosen tab decides what is fetched.
			learnServerManager.findMyCourses("", String.valueOf(type), "1", "20", params[0], new LearnHttpCallback() {
				@Override
				public void callback(String result) {
					// Gson returns null for null or empty input, which the check below guards
					// against.
					final CourseResult courseResult = gson.fromJson(result, CourseResult.class);
					if (courseResult != null) {
						handlerUI.post(new Runnable() {
							@Override
							public void run() {
								refreshList(courseResult.getCourses());
							}
						});
					}
				}

				// Errors and prompts are ignored, so the list keeps its previous content on
				// failure.
				@Override
				public void error(LearnException e) {
				}

				@Override
				public void prompt(String msg) {
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// Runs on the UI thread once doInBackground returns and ends the pull-to-refresh
			// indicator.
			refreshListView.onRefreshFinish();
		}
	}

	class FindContentProgressTask extends AsyncTask<String, Object, Object> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogFactory.createProgressDialog(context, "正在加载...");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Makes the same request as FindContentTask; only the dialog handling differs.
			learnServerManager.findMyCourses("", String.valueOf(type), "1", "20", params[0], new LearnHttpCallback() {
				@Override
				public void callback(String result) {
					final CourseResult courseResult = gson.fromJson(result, CourseResult.class);
					if (courseResult != null) {
						handlerUI.post(new Runnable() {
							@Override
							public void run() {
								refreshList(courseResult.getCourses());
							}
						});
					}
				}

				@Override
				public void error(LearnException e) {
				}

				@Override
				public void prompt(String msg) {
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// The null check covers a dialog that was never created; onPreExecute normally assigns
			// it before the background work starts.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}


}
