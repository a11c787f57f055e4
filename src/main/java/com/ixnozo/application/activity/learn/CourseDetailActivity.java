/*
 * Shows one course's details from the cache and lets a logged-in user choose or drop it.
 * doOnCreate reads the token, the course id and the title, binds the views and styles the header.
 * onResume then loads the course from CacheManager in FindCourseTask, and refreshView fills the
 * views and keeps the course in the course field. Clicking the choose text runs
 * submitChooseCourse, whose server callbacks post to handlerUI, switch the cached course's
 * elective between "1" and "2" and redraw. The elective value thus drives both the button label
 * and which server call is made.
 */
package com.ixnozo.application.activity.learn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.BaseActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.ui.utils.ViewUtils;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

/**
 * 选课信息详情
 * 
 */
public class CourseDetailActivity extends BaseActivity {

	private HeaderView headerView;
	private ImageView topImage;// top bg
	private TextView contentText;
	private TextView  countText;
	private TextView chooseTypeText;
	private TextView creditText;

	private ImageView showupImage, star1, star2, star3, star4, star5;

	private String token, courseId;
	private Course course;
	/**
	 * FindCourseTask reads courses from this cache, and the submit callbacks change the same
	 * cached Course object in place.
	 */
	private CacheManager cacheManager = CacheManager.getInstance();
	/**
	 * Created in doOnCreate on the main thread, so Runnables posted from the server callbacks run
	 * there and may touch views and dismiss the dialog.
	 */
	private Handler handlerUI;

	/**
	 * Fallback header text, replaced in createIntent whenever an intent is present.
	 */
	private String title = "公共安全（小学低年级）";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.learn_type_explan_activity);
		context = this;
		// Read once here; refreshView uses this copy to decide whether the user is logged in,
		// while the click handler reads the token again.
		token = preferenceKeyManager.getAccountSettings().token().get();
		handlerUI = new Handler();
		// createIntent must run before setupHeaderView, which writes title into the header, and
		// initView must run before setupHeaderView because it assigns headerView.
		createIntent();
		initView();
		setupHeaderView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after doOnCreate and again on each return to the screen, so the views are reloaded
		// from the cache every time; without a course id nothing is loaded.
		if (StringUtils.isNotEmpty(courseId)) {
			new FindCourseTask().execute(courseId);
		}
	};

	private void createIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("intent_module_id");
			title = intent.getStringExtra("intent_module_name");
		}
	}

	private void initView() {
		headerView = (HeaderView) findViewById(R.id.header_view);
		topImage = (ImageView) findViewById(R.id.info_top_image);
		contentText = (TextView) findViewById(R.id.info_content_text);

		creditText = (TextView) findViewById(R.id.info_credit_text);
		countText = (TextView) findViewById(R.id.info_count_text);

		chooseTypeText = (TextView) findViewById(R.id.info_type_text);
		star1 = (ImageView) findViewById(R.id.info_star1);
		star2 = (ImageView) findViewById(R.id.info_star2);
		star3 = (ImageView) findViewById(R.id.info_star3);
		star4 = (ImageView) findViewById(R.id.info_star4);
		star5 = (ImageView) findViewById(R.id.info_star5);

		showupImage = (ImageView) findViewById(R.id.info_showup_image);
		showupImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chooseTypeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent until FindCourseTask has delivered a course; the token is read
				// fresh here instead of from the field.
				String token = preferenceKeyManager
						.getAccountSettings().token().get();
				if (course != null && StringUtils.isNotEmpty(token)) {
					submitChooseCourse(token, courseId);
				}
			}
		});
	}

	/**
	 * The elective of the course field picks the call: "1" sends chooseCourse, and on success the
	 * cached course is set to "2" so the label turns to 退课; any other value sends unchooseCourse
	 * and on success sets "1". The progress dialog is dismissed inside each posted callback
	 * Runnable, as onPostExecute is not overridden.
	 */
	private void submitChooseCourse(final String token, final String courseids) {
		new AsyncTask<Object, Object, Object>() {
			private ProgressDialog submitDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				submitDialog = DialogFactory.createProgressDialog(context,
						"正在提交数据...");
				submitDialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// 选课
				if (StringUtils.equals(course.getElective(), "1")) {
					learnServerManager.chooseCourse(token, courseids,
							new LearnHttpCallback() {

								@Override
								public void prompt(final String message) {
									handlerUI.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, message,
													Toast.LENGTH_SHORT).show();
											submitDialog.dismiss();
										}
									});
								}

								@Override
								public void error(LearnException e) {
									handlerUI.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "提交失败",
													Toast.LENGTH_SHORT).show();
											submitDialog.dismiss();
										}
									});
								}

								@Override
								public void callback(String result) {
									handlerUI.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "提交成功",
													Toast.LENGTH_SHORT).show();
											submitDialog.dismiss();
											// Re-reads the cached course by id rather than using
											// the course field; refreshView then stores it back
											// into that field.
											Course course = cacheManager
													.getCourseById(CourseDetailActivity.this.courseId);
											course.setElective("2");
											refreshView(course);
										}
									});
								}
							});
				} else {// 退课
					learnServerManager.unchooseCourse(token, courseids,
							new LearnHttpCallback() {

								@Override
								public void prompt(final String message) {
									handlerUI.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, message,
													Toast.LENGTH_SHORT).show();
											submitDialog.dismiss();
										}
									});
								}

								@Override
								public void error(LearnException e) {
									handlerUI.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "提交失败",
													Toast.LENGTH_SHORT).show();
											submitDialog.dismiss();
										}
									});
								}

								@Override
								public void callback(String result) {
									handlerUI.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "提交成功",
													Toast.LENGTH_SHORT).show();
											submitDialog.dismiss();
											Course course = cacheManager
													.getCourseById(CourseDetailActivity.this.courseId);
											course.setElective("1");
											refreshView(course);
										}
									});
								}
							});
				}
				return null;
			}
		}.execute();
	}

	private void setupHeaderView() {
		// Color.parseColor throws IllegalArgumentException if the configured color string cannot
		// be parsed.
		headerView.getHeaderRel().setBackgroundColor(
				Color.parseColor(colorManager.getColors()
						.getTabBarItemTitleHighlightColor()));
		headerView.getMiddleText().setText(title);
		headerView.getMiddleImage().setVisibility(View.GONE);
		headerView.getLeftImage().setImageResource(R.drawable.icon_topbar_back);
		headerView.getMiddleText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		headerView.getLeftImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerView.getRightImage().setVisibility(View.GONE);
	}

	/**
	 * Sets the course field first so the click handler acts on the elective now shown. An empty
	 * image url or description leaves the previous image or text in place.
	 */
	private void refreshView(Course course) {
		this.course = course;
		if (StringUtils.isNotEmpty(course.getImageUrl())) {
			imageCacheLoader.downLoad(course.getImageUrl(), topImage, true);
		}
		if (StringUtils.isNotEmpty(course.getDescription())) {
			contentText.setText(course.getDescription());
		}
		creditText.setText(course.getScore() + "");
		countText.setText(course.getHitratio() + "");

		// 未登录
		if (StringUtils.isEmpty(token)) {
			chooseTypeText.setVisibility(View.GONE);
		}
		// Logged in, an empty elective hides the button. Values other than "", "1" and "2" leave
		// its visibility and text as they were.
		else if (StringUtils.equals(course.getElective(), "")) {
			chooseTypeText.setVisibility(View.GONE);
		} else if (StringUtils.equals(course.getElective(), "1")) {// 选课
			chooseTypeText.setVisibility(View.VISIBLE);
			chooseTypeText.setText("选课");
		} else if (StringUtils.equals(course.getElective(), "2")) {// 已选课
			chooseTypeText.setVisibility(View.VISIBLE);
			chooseTypeText.setText("退课");
		}
		// Passes the five star views in order together with the course rank.
		ViewUtils.setRankView(new ImageView[] { star1, star2, star3, star4,
				star5 }, course.getRank());
	}

	class FindCourseTask extends AsyncTask<String, Object, Course> {

		@Override
		protected Course doInBackground(String... params) {
			// Runs off the main thread; params[0] is the course id passed from onResume.
			return cacheManager.getCourseById(params[0]);
		}

		@Override
		protected void onPostExecute(Course course) {
			super.onPostExecute(course);
			// A null result from the cache leaves every view unchanged.
			if (course != null) {
				refreshView(course);
			}
		}
	}
}
