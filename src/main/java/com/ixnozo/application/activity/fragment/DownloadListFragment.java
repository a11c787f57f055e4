/*
 * Shows the courses stored for offline use in a list, lets the user mark several and delete them,
 * and opens a tapped course when an account token is present. onCreateView builds the managers and
 * views, then registers a progress listener on DownloadCacheManager that updates rows found in
 * itemViewMap by module id. Each onResume runs FindCourseTask, which reads the downloaded modules
 * off the UI thread and posts refreshList through handlerUI. Choose mode is a flag kept both in
 * the fragment and in LixListAdapter and toggled by the header buttons. selectIds holds the marked
 * ids across row rebinding and is cleared on cancel or after deletion, and the host must be
 * HomeActivity because the mode switches hide and show its bottom tab bar.
 */
package com.ixnozo.application.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.MokInfoActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.DownloadCacheManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Module;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.sql.manager.impl.CourseManagerImpl;
import com.ixnozo.application.ui.utils.ViewUtils;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.LixListItemView;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理课程的离线包下载
 * 
 */
public class DownloadListFragment extends ListFragment {

	private Context context;
	private View view;
	private HeaderView headerView;
	private ListView listView;
	private LixListAdapter listAdapter;
	/**
	 * Fragment-side copy of choose mode; the adapter keeps its own flag, so each change here is
	 * passed on through setChoose.
	 */
	private boolean isChoose;
	private ImageCacheLoader imageCacheLoader;
	private ColorManager colorManager;
	/**
	 * Maps a module id to the row view currently showing it; getView fills it and refreshPercent
	 * reads it, so only rows bound at least once can receive live progress.
	 */
	private Map<String, LixListItemView> itemViewMap = new HashMap<String, LixListItemView>();
	/**
	 * Ids of courses marked for deletion, kept outside the rows so the marks survive view reuse
	 * while scrolling.
	 */
	private List<String> selectIds = new ArrayList<String>();
	/**
	 * Created on the UI thread in onCreateView, so runnables posted from FindCourseTask's
	 * background thread run on the UI thread.
	 */
	private Handler handlerUI;
	private DownloadCacheManager downloadCacheManager;
	private CourseManager courseManager;
	private PreferenceKeyManager preferenceKeyManager;
	private ResourceManager resourceManager;
	private LinearLayout lixianSubmitLinear;
	private TextView lixianSubmitText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity serves as context for dialogs, toasts, row views and intents for the
		// rest of the fragment's life.
		context = getActivity();

		colorManager = ColorManager.getInstance();
		resourceManager = ResourceManager.getInstance();
		preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
		handlerUI = new Handler();
		view = inflater.inflate(R.layout.lixian_list_fragment, null);
		imageCacheLoader = ImageCacheLoader.getInterface(context);
		downloadCacheManager = DownloadCacheManager.getInstance(context);
		// The managers must exist before initView, setupHeaderView and setupListView run, and
		// listAdapter must exist before any FindCourseTask posts refreshList.
		courseManager = new CourseManagerImpl(context);
		// 初始化view
		initView();
		// 设置头部
		setupHeaderView();
		setupListView();
		// 监听下载的进度值，更新进度条，和进度值
		downloadCacheManager
				.setRefreshPercentListener(new DownloadCacheManager.RefreshPercentListener() {

					@Override
					public void refreshPercent(String moduleId, int percent) {
						// Progress for a course with no registered row is dropped here; getView
						// reads the current value from getPercents the next time that course is
						// bound.
						LixListItemView itemView = itemViewMap.get(moduleId);
						if (itemView != null) {

							// 进度为0或100时隐藏进度条和进度值
							if (percent == 0 || percent == 100) {
								itemView.getProgressBar().setVisibility(
										View.GONE);
								itemView.getPercentText().setVisibility(
										View.GONE);
							} else {
								itemView.getProgressBar().setVisibility(
										View.VISIBLE);
								itemView.getPercentText().setVisibility(
										View.VISIBLE);
								itemView.getProgressBar().setProgress(percent);
								itemView.getPercentText().setText(
										percent + "%");
							}
						}
					}
				});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads the list on every resume so newly downloaded or deleted courses show up; a new
		// task is created each time because an AsyncTask instance can be executed only once.
		new FindCourseTask().execute();
	}

	/**
	 * 描述：初始化view
	 */
	private void initView() {
		headerView = (HeaderView) view.findViewById(R.id.header_view);
		// android.R.id.list is the id ListFragment expects for its list view.
		listView = (ListView) view.findViewById(android.R.id.list);
		
		lixianSubmitLinear = (LinearLayout) view.findViewById(R.id.lixian_submit_linear);
		lixianSubmitLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing marked, the delete bar only shows a toast asking the user to choose
				// a course.
				if(selectIds.size() > 0) {
					deleteCourses();
				}else{
					Toast.makeText(context, "请选择要删除的课程", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 删除选中的课程
	 */
	private void deleteCourses() {
		// createConfirmDialog takes the positive listener and its label, then the negative
		// listener and its label; only the positive branch deletes.
		Dialog dialog = DialogFactory.createConfirmDialog(context, "", "是否确定删除？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Each marked id is deleted through CourseManager one at a time. The state is then
				// reset to leave choose mode the same way the cancel text does, and the list is
				// reloaded from storage.
				for(String id : selectIds) {
					courseManager.deleteModule(id);
				}
				selectIds.clear();
				isChoose = false;
				// No notifyDataSetChanged here; the FindCourseTask started below rebinds the rows
				// when its refreshList runs.
				listAdapter.setChoose(isChoose);
				headerView.getRightText2().setVisibility(View.GONE);
				headerView.getRightImage2().setVisibility(View.VISIBLE);
				lixianSubmitLinear.setVisibility(View.GONE);
				((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.VISIBLE);
				new FindCourseTask().execute();
			}
		}, "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, "取消");
		dialog.show();
	}

	/**
	 * 描述：增加头部
	 */
	private void setupHeaderView() {
		// 先要设置headerrel的颜色
		headerView
				.getHeaderRel()
				.setBackgroundColor(
						Color.parseColor(colorManager.getColors()
								.getTabBarItemTitleHighlightColor()));
		headerView.getMiddleText().setText("离线课程");
		headerView.getMiddleImage().setVisibility(View.GONE);
		// rightImage2 is the delete icon that enters choose mode, and rightText2 takes its place
		// while choose mode is on.
		headerView.getRightImage2().setVisibility(View.VISIBLE);
		headerView.getRightImage().setVisibility(View.GONE);
		headerView.getRightImage2().setImageResource(R.drawable.icon_topbar_del);
		headerView.getLeftImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).showLeft();
			}
		});
		// 点击编辑，显示编辑模块中的东西
		headerView.getRightImage2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering choose mode swaps the icon for rightText2, shows the choose column on
				// every row, hides HomeActivity's bottom tab bar and shows the delete bar.
				headerView.getRightText2().setVisibility(View.VISIBLE);
				headerView.getRightImage2().setVisibility(View.GONE);
				isChoose = true;
	
				listAdapter.setChoose(isChoose);
				listAdapter.notifyDataSetChanged();
				if (isChoose) {
					((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.GONE);
					lixianSubmitLinear.setVisibility(View.VISIBLE);
				} else {
					lixianSubmitLinear.setVisibility(View.GONE);
					((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.VISIBLE);
				}
			}
		});
		headerView.getRightText2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headerView.getRightImage2().setVisibility(View.VISIBLE);
				headerView.getRightText2().setVisibility(View.GONE);
				// Leaving choose mode drops all marks, so the next entry starts with nothing
				// selected.
				selectIds.clear();
				isChoose = false;
				listAdapter.setChoose(isChoose);
				listAdapter.notifyDataSetChanged();
				lixianSubmitLinear.setVisibility(View.GONE);
				((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 设定listview
	 */
	private void setupListView() {
		listAdapter = new LixListAdapter();
		listView.setAdapter(listAdapter);
	}

	/**
	 * A null result is replaced by an empty list, so getCount never dereferences null and the list
	 * simply shows no rows.
	 */
	private void refreshList(List<Module> objects) {
		if (objects == null) {
			objects = new ArrayList<Module>();
		}
		listAdapter.setObjects(objects);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 适配器
	 * 
	 * 
	 */
	class LixListAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is 0 until the first FindCourseTask result arrives.
		 */
		private List<Module> objects = new ArrayList<Module>();
		private boolean isChoose;

		public void setObjects(List<Module> objectList) {
			// The given list is held by reference, not copied.
			objects = objectList;
		}

		public void setChoose(boolean isChoose) {
			this.isChoose = isChoose;
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, so every field below is set on each call,
			// including the empty cases, to clear what the previous course left in the row.
			final Module course = objects.get(position);
			final LixListItemView view;
			if (convertView != null) {
				view = (LixListItemView) convertView;
			} else {
				view = new LixListItemView(context);
			}
			if (isChoose) {
				view.getChooseLinear().setVisibility(View.VISIBLE);
			} else {
				view.getChooseLinear().setVisibility(View.GONE);
			}

			// 课程图片，没有给默认图
			if (StringUtils.isNotEmpty(course.getImageUrl())) {
				imageCacheLoader.downLoad(course.getImageUrl(),
						view.getLeftImage());
			} else {
				// Clearing the drawable keeps a reused row from showing the previous course's
				// picture.
				view.getLeftImage().setImageDrawable(null);
			}
			// 课程名
			if (StringUtils.isNotEmpty(course.getTitle())) {
				view.getNameText().setText(course.getTitle());
			} else {
				view.getNameText().setText("");
			}
			// 学分
			view.getCreditText().setText("" + course.getScore());
			// 课程的练习量
			view.getCountText().setText("" + course.getHitratio());

			// 点击课程：选择模式下切换选中状态，否则跳转到MokInfoActivity
			view.getItemRel().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (isChoose) {
						// In choose mode a tap toggles the course id in selectIds and swaps the
						// check icon to match. Otherwise it opens MokInfoActivity with the
						// module's type, id, title and play url and intent_play_offline set to
						// true, or sends the user to LoginActivity when the stored token is empty.
						if (selectIds.contains(course.getId())) {
							view.getChooseImage().setImageBitmap(
									resourceManager
											.getResourceBitmap("unSelectSubject_icon@3x.png"));
							selectIds.remove(course.getId());
						} else {
							view.getChooseImage()
									.setImageBitmap(
											resourceManager
													.getResourceBitmap("selectedSubject_icon@3x.png"));
							selectIds.add(course.getId());
						}
					} else {
						
						// 如果token不为空
						if (StringUtils.isNotEmpty(preferenceKeyManager
								.getAccountSettings().token().get())) {
							
							Intent intent = new Intent(
									context,
									MokInfoActivity.class);
							intent.putExtra("intent_module_type",
									course.getType());
							intent.putExtra("intent_module_id", course.getId());
							intent.putExtra("intent_module_name",
									course.getTitle());
							intent.putExtra("intent_module_downloadurl",
									course.getPlayUrl());
							intent.putExtra("intent_play_offline",
									true);
							context.startActivity(intent);
						} else {
							
							Toast.makeText(getActivity(), "请先登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					}
				}
			});

			// The check icon is set from selectIds on each bind, so a reused row shows its current
			// course's mark rather than the old one.
			if (selectIds.contains(course.getId())) {
				view.getChooseImage().setImageBitmap(
						resourceManager.getResourceBitmap("selectedSubject_icon@3x.png"));
			} else {
				view.getChooseImage().setImageBitmap(
						resourceManager.getResourceBitmap("unSelectSubject_icon@3x.png"));
			}

			view.getChooseLinear().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same toggle as the row click; outside choose mode it starts MokInfoActivity
					// with the same extras except intent_play_offline.
					if (isChoose) {
						if (selectIds.contains(course.getId())) {
							view.getChooseImage().setImageBitmap(
									resourceManager
											.getResourceBitmap("unSelectSubject_icon@3x.png"));
							selectIds.remove(course.getId());
						} else {
							view.getChooseImage()
									.setImageBitmap(
											resourceManager
													.getResourceBitmap("selectedSubject_icon@3x.png"));
							selectIds.add(course.getId());
						}
					} else {
						// 如果token不为空
						if (StringUtils.isNotEmpty(preferenceKeyManager
								.getAccountSettings().token().get())) {
							
							Intent intent = new Intent(
									context,
									MokInfoActivity.class);
							intent.putExtra("intent_module_type",
									course.getType());
							intent.putExtra("intent_module_id", course.getId());
							intent.putExtra("intent_module_name",
									course.getTitle());
							intent.putExtra("intent_module_downloadurl",
									course.getPlayUrl());
							context.startActivity(intent);
						} else {
							
							Toast.makeText(getActivity(), "请先登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					}
				}
			});
			// 描述
			if (StringUtils.isNotEmpty(course.getDescription())) {
				view.getDescriptionText().setText(course.getDescription());
			} else {
				view.getDescriptionText().setText("");
			}
			/**
			 * 下载的进度更新
			 */
			Map<String, Integer> percents = downloadCacheManager.getPercents();
			if (course != null) {

				// 课程评价星级，5颗星
				ViewUtils.setRankView(new ImageView[] { view.getStar1(),
						view.getStar2(), view.getStar3(), view.getStar4(),
						view.getStar5() }, course.getRank());
				// 下载进度
				if (percents != null && percents.size() > 0) {
					// Example: if getPercents holds {"a": 40}, a row for course a shows the bar at
					// 40 with "40%", while a row for course b finds no entry, takes 0 and hides
					// both.
					Integer percentValue = percents.get(course.getId());
					// 不在下载中的课程按0处理
					int percent = percentValue == null ? 0 : percentValue;
					// 进度为0或100时隐藏进度条和进度值
					if (percent == 0 || percent == 100) {
						view.getProgressBar().setVisibility(View.GONE);
						view.getPercentText().setVisibility(View.GONE);
					} else {
						view.getProgressBar().setVisibility(View.VISIBLE);
						view.getPercentText().setVisibility(View.VISIBLE);
						view.getProgressBar().setProgress(percent);
						view.getPercentText().setText(percent + "%");
					}
				}
				// Registers this row under the course id, so refreshPercent can update its bar
				// directly without rebinding the whole list. A reused row is first taken from the
				// course it showed before.
				itemViewMap.values().remove(view);
				itemViewMap.put(course.getId(), view);
			}
			return view;
		}
	}

	/**
	 * 查询已下载的课程并刷新列表
	 * 
	 * 
	 */
	class FindCourseTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on the background thread. The result is handed to refreshList on the UI thread
			// through handlerUI.post, and null is returned because onPostExecute is not used.
			final List<Module> modules = courseManager.findDownloadModules();
			
			// 刷新listview中的值
			handlerUI.post(new Runnable() {

				@Override
				public void run() {
					refreshList(modules);
				}
			});
			return null;
		}
	}

}
