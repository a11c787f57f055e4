/*
 * Shows a list of courses that can be chosen, filtered by grade tab, and lets a logged-in user
 * tick courses and submit them. Each course fetch runs through FindContentTask. It starts on
 * resume, on pull-to-refresh, on a grade-tab change and after a submit, and puts its parsed result
 * into the adapter and the course cache on the UI thread. A choose-mode flag, mirrored into the
 * adapter, swaps the header toggle's label, the submit bar and the host activity's bottom tab bar.
 * The ticked course ids come back from the adapter through a listener and are joined into one
 * string for submitting.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnozo.application.IConstant;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.listener.ChooseListener;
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
import com.ixnozo.application.ui.adapter.ChooseClassesListAdapter;
import com.ixnozo.application.ui.listener.OnRefreshListener;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.RefreshListView;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Needs a HomeActivity host, because the header and choose-mode handlers cast getActivity() to it.
 */
public class ChooseClassesListFragment extends ListFragment {

	private View view;
	private Context context;
	private HeaderView headerView;
	private RefreshListView refreshListView;
	private ChooseClassesListAdapter listAdapter;
	/**
	 * type is only ever read, so it is always sent as "0". checkType holds the selected grade tab
	 * (0 to 3), and grade holds the value sent to the server, where 0 means all grades.
	 */
	private int type = 0,checkType = 0, grade = 0;
	private TextView typeAllText, typePrimaryText, typeJuniorText,typeSeniorText, typeChooseText;
	private ImageView typeAllImage, typePrimaryImage,typeJuniorImage,typeSeniorImage;
	private RelativeLayout typeAllRel, typePrimaryRel, typeJuniorRel,typeSeniorRel;
	private LinearLayout chooseSubmitLinear;
	private TextView chooseSubmitText;
	/**
	 * True while the list is in choose mode; toggleChooseMode copies it into the adapter.
	 */
	private boolean isChoose;
	
	private String token;
	/**
	 * Created in onCreateView on the main thread, so runnables posted from network callbacks touch
	 * views on that thread.
	 */
	private Handler handlerUI;
	private ColorManager colorManager;
	private ImageCacheLoader imageCacheLoader;
	private LearnServerManager learnServerManager = ManagerFactory.getInstance().getLearnServerManager();
	private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
	private Gson gson = new Gson();
	/**
	 * Starts empty so a submit before any tick gets a zero size rather than a null; the adapter's
	 * listener later replaces this reference.
	 */
	private List<String> chooseIds = new ArrayList<String>();

	private ResourceManager resourceManager = ResourceManager.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The click handlers set up below rely on this order. Context, handler and image loader
		// come first, and the adapter must exist before the type view's handlers call into it.
		view = inflater.inflate(R.layout.choose_classes_fragment, null);
		context = getActivity();
		colorManager = ColorManager.getInstance();
		imageCacheLoader = new ImageCacheLoader(context);
		handlerUI = new Handler();
		initView();
		setupHeaderView();
		setupListView();
		setupTypeView();
		return view;
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Fetches again on every resume, so returning from login or another screen reloads the
		// list with the current token.
		new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
	}
	
	private void initView() {
		headerView = (HeaderView) view.findViewById(R.id.header_view);
		refreshListView = (RefreshListView) view.findViewById(android.R.id.list);
		typeAllRel = (RelativeLayout) view.findViewById(R.id.choose_type_all_rel);
		typePrimaryRel = (RelativeLayout) view.findViewById(R.id.choose_type_primary_rel);
		typeJuniorRel = (RelativeLayout) view.findViewById(R.id.choose_type_junior_rel);
		typeSeniorRel = (RelativeLayout) view.findViewById(R.id.choose_type_senior_rel);
		
		typeAllImage = (ImageView) view.findViewById(R.id.choose_type_all_image);
		typePrimaryImage = (ImageView) view.findViewById(R.id.choose_type_primary_image);
		typeJuniorImage = (ImageView) view.findViewById(R.id.choose_type_junior_image);
		typeSeniorImage = (ImageView) view.findViewById(R.id.choose_type_senior_image);
		
		typeAllText = (TextView) view.findViewById(R.id.choose_type_all_text);
		typePrimaryText = (TextView) view.findViewById(R.id.choose_type_primary_text);
		typeJuniorText = (TextView) view.findViewById(R.id.choose_type_junior_text);
		typeSeniorText = (TextView) view.findViewById(R.id.choose_type_senior_text);
		typeChooseText = (TextView) view.findViewById(R.id.choose_type_choose_text);
		chooseSubmitLinear = (LinearLayout) view.findViewById(R.id.choose_submit_linear);
		chooseSubmitText = (TextView) view.findViewById(R.id.choose_submit_text);
		chooseSubmitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token is read again on each click, so a login done after the fragment was
				// created is picked up.
				String token = preferenceKeyManager.getAccountSettings().token().get();
				// With no token, the user is sent to LoginActivity instead of submitting.
				if(StringUtils.isEmpty(token)){
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getActivity(),LoginActivity.class));	
				}else{
					if(chooseIds.size() == 0){
						Toast.makeText(context, "请选择要选修的课程", Toast.LENGTH_SHORT).show(); 
					}else{
						// Builds the id string, for example ids "3" and "7" give "[3, 7]" from
						// Arrays.toString, and the substring strips the brackets to send "3, 7".
						String[] storeStr = chooseIds.toArray(new String[chooseIds.size()]);
						String courseids = Arrays.toString(storeStr);
						submitChooseCourse(token, StringUtils.substring(courseids, 1, courseids.length() -1 ));
				    }
				}
				
			}
		});
	}
	  
	/**
	 * 设置头部View
	 */
	private void setupHeaderView() {
		// The header background takes its colour string from ColorManager, so it follows the app's
		// colour settings.
		headerView.getHeaderRel().setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
		headerView.getMiddleText().setText("选课");
		headerView.getMiddleImage().setVisibility(View.GONE);

		headerView.getLeftImage().setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				((HomeActivity) getActivity()).showLeft();
			}
		});

		Bitmap photoBitmap = resourceManager.getResourceBitmap("login_icon@3x.png");
		
		// With a stored avatar URL, the image loader fetches it into the right image and shows
		// photoBitmap as the fallback. Without one, the bundled icon is set at once.
		if (StringUtils.isNotBlank(preferenceKeyManager.getAccountSettings().avatar().get())) {
			imageCacheLoader.downLoad(preferenceKeyManager.getAccountSettings().avatar().get(),headerView.getRightImage(), photoBitmap);
		} else {
			headerView.getRightImage().setImageBitmap( resourceManager.getResourceBitmap("login_icon@3x.png"));
		}
		 
		headerView.getRightImage().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the right panel only for a logged-in user; otherwise it goes to the login
				// screen.
				if (StringUtils.isNotBlank( preferenceKeyManager.getAccountSettings().token().get())) {
					((HomeActivity) getActivity()).showRight();
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});
	}
	
	private void setupListView() {
		listAdapter = new ChooseClassesListAdapter(context);
		listAdapter.setChooseListener(new ChooseListener() {
			// Keeps the adapter's selection as the list that the submit handler reads.
			public void selectId(List<String> selectIds) {
				chooseIds = selectIds;
			}
		});
		refreshListView.setAdapter(listAdapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh runs the same fetch as onResume, using the current grade filter.
				new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
			}
			public void onLoadMoring() {
			}
		}, 14);
	}
	
	/**
	 * 刷新课程列表
	 * @param objects
	 */
	private void refreshList(List<Course> objects) {
		// A null course list becomes an empty one, so the adapter and the cache never hold null
		// and the list simply clears.
		if (objects == null) {
			objects = new ArrayList<Course>();
		}
		listAdapter.setObjects(objects);
		listAdapter.notifyDataSetChanged();
		// The cache gets the same list object the adapter shows.
		CacheManager.getInstance().setChooseCourses(objects);
	}
	
	/**
	 * 提交选修课程Id
	 * @param token
	 * @param courseids
	 */
	private void submitChooseCourse(final String token,final String courseids){		
			// Shows a progress dialog, calls the server, and leaves dismissing it to whichever
			// callback fires.
			new AsyncTask<Object,Object,Object>() {

				private ProgressDialog submitDialog;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					submitDialog = DialogFactory.createProgressDialog(context, "正在提交数据...");
					submitDialog.show();
				}
				
				@Override
				protected Object doInBackground(Object... params) {
					 // Each callback posts its work through handlerUI, since the dialog, the
					 // toasts and the list may only be changed on the UI thread.
					 learnServerManager.chooseCourse(token, courseids,new LearnHttpCallback(){
						 @Override
						public void callback(String result) { 
							 handlerUI.post(new Runnable() {
								public void run() {
									Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show(); 
									submitDialog.dismiss();
									// On success, leaves choose mode: clears the ticks, resets the
									// toggle label and adapter flag, hides the submit bar and
									// shows the bottom tab bar again.
									isChoose = false;
									// chooseIds is the adapter's own list, so this unticks the
									// submitted courses there too.
									chooseIds.clear();
									toggleChooseMode();
									listAdapter.setChoose(isChoose);
									listAdapter.notifyDataSetChanged();
									
									chooseSubmitLinear.setVisibility(View.GONE);
									((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.VISIBLE);
								}
							}); 
						}

						@Override
						public void error(LearnException e) {
							 // On failure the dialog closes but choose mode and the ticked ids
							 // stay, so the user can submit again.
							 handlerUI.post(new Runnable() {
									public void run() {
										Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show(); 
										submitDialog.dismiss();
									}
								}); 
						}

						@Override
						public void prompt(final String message) {
							 // Shows the server's own message text and closes the dialog, leaving
							 // the selection as it is.
							 handlerUI.post(new Runnable() {
									public void run() {
										Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); 
										submitDialog.dismiss();
									}
								});
						}
					});
					return null;
				}
				
				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);
					// Starts a new fetch once doInBackground has returned, so the list is reloaded
					// after the submit call.
					new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
				}
			}.execute();
	}
	
	
	/**
	 * 设置type，grade点击效果
	 */
	private void setupTypeView(){
		// Each of the four grade tabs follows one pattern. It highlights its own text and marker,
		// greys the others, sets grade and fetches, but only when it was not already the selected
		// tab.
		typeAllRel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				// Tapping the tab that is already selected skips the fetch.
				if(checkType != 0){
					typeAllText.setTextColor(getResources().getColor(
							R.color.top_bar_color));
					typePrimaryText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typeJuniorText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typeSeniorText.setTextColor(getResources().getColor(
							R.color.light_gray));
					
					typeAllImage.setVisibility(View.VISIBLE);
					typePrimaryImage.setVisibility(View.GONE);
					typeJuniorImage.setVisibility(View.GONE);
					typeSeniorImage.setVisibility(View.GONE);
					
					// Zero sends grade "0", which is this tab's value for all grades.
					grade = 0; 
					new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
				}
				checkType = 0; 
			}
		});
		
		typePrimaryRel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(checkType != 1){
					typeAllText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typePrimaryText.setTextColor(getResources().getColor(
							R.color.top_bar_color));
					typeJuniorText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typeSeniorText.setTextColor(getResources().getColor(
							R.color.light_gray));
					
					typeAllImage.setVisibility(View.GONE);
					typePrimaryImage.setVisibility(View.VISIBLE);
					typeJuniorImage.setVisibility(View.GONE);
					typeSeniorImage.setVisibility(View.GONE);
					
					grade = IConstant.Type.GRADE_PRI; 
					new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
				}
				checkType = 1;
			}
		});
		
		typeJuniorRel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(checkType != 2){
					typeAllText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typePrimaryText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typeJuniorText.setTextColor(getResources().getColor(
							R.color.top_bar_color));
					typeSeniorText.setTextColor(getResources().getColor(
							R.color.light_gray));
					
					typeAllImage.setVisibility(View.GONE);
					typePrimaryImage.setVisibility(View.GONE);
					typeJuniorImage.setVisibility(View.VISIBLE);
					typeSeniorImage.setVisibility(View.GONE);

					grade = IConstant.Type.GRADE_JUN; 
					new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
				}
				checkType = 2;
			}
		});
		
		typeSeniorRel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(checkType != 3){
					typeAllText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typePrimaryText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typeJuniorText.setTextColor(getResources().getColor(
							R.color.light_gray));
					typeSeniorText.setTextColor(getResources().getColor(
							R.color.top_bar_color));
					
					typeAllImage.setVisibility(View.GONE);
					typePrimaryImage.setVisibility(View.GONE);
					typeJuniorImage.setVisibility(View.GONE);
					typeSeniorImage.setVisibility(View.VISIBLE);
					
					grade = IConstant.Type.GRADE_SEN; 
					new FindContentTask().execute(preferenceKeyManager.getAccountSettings().token().get());
				}
				checkType = 3;
			}
		});
		
		typeChooseText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips choose mode. The bottom tab bar and the submit bar are swapped so that
				// only one of them shows at a time.
				isChoose = !isChoose;
				toggleChooseMode();
				listAdapter.notifyDataSetChanged();
				
				if(isChoose){
					((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.GONE);
					chooseSubmitLinear.setVisibility(View.VISIBLE);
				}else{
					chooseSubmitLinear.setVisibility(View.GONE);
					((HomeActivity) getActivity()).getCenterTabHostFragment().getTabhostBtmRel().setVisibility(View.VISIBLE);
				}
			}
		});
	}
	

	/**
	 * 切换选课模式/取消模式
	 */
	private void toggleChooseMode() {
		// Only sets the label, background and adapter flag; each caller runs notifyDataSetChanged
		// itself so the rows redraw.
		if (isChoose) {
			typeChooseText.setText("取消");
			typeChooseText.setBackgroundResource(R.drawable.shape_choose_view_black_bg);
		} else {
			typeChooseText.setText("选课");
			typeChooseText.setBackgroundResource(R.drawable.shape_choose_view_bg);
		}
		listAdapter.setChoose(isChoose);
	}
	
	/**
	 * 查找数据AsyncTask
	 * 
	 */
	class FindContentTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) { 
			// grade and type are read when the task runs rather than when it was created; "1" and
			// "20" are fixed literals on every call.
			learnServerManager.selectCenter(String.valueOf(grade), String.valueOf(type),
					"1", "20", params[0], new LearnHttpCallback() {
						@Override
						public void callback(String result) { 
							// A null parse result leaves the list as it was; the error and prompt
							// callbacks are empty, so failures change nothing on screen.
							final CourseResult courseResult = gson.fromJson(result,  CourseResult.class);
							if (courseResult != null) {
								handlerUI.post(new Runnable() {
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
						public void prompt(String message) {
						}
					});
			return null;
		}
 
		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// Ends the pull-to-refresh indicator however the fetch went, since it is called
			// whenever doInBackground returns.
			refreshListView.onRefreshFinish();
		}
	}

}
