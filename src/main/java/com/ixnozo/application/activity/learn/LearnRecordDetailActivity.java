/*
 * Loads a learning module's study record from the server and lists it. doOnCreate reads the token
 * and module id, builds the header and attaches an empty LearnDetailAdapter before starting
 * FindFootprintTask, so the adapter exists when results arrive. The task's callback parses the
 * JSON reply with gson into ModuleFootprintResult and hands its module list to the UI thread,
 * where refreshListView swaps it into the adapter. Prompt and error replies are ignored, so on
 * failure the list stays empty.
 */
package com.ixnozo.application.activity.learn;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.BaseActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.model.result.ModuleFootprintResult;
import com.ixnozo.application.ui.view.HeaderView;
import com.ixnozo.application.ui.view.LearnJiluItemView;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习记录
 * 
 */
public class LearnRecordDetailActivity extends BaseActivity {

	private HeaderView headerView;
	private ListView listView;

	private LearnDetailAdapter listAdapter;
	private String moduleId;
	private String token;

	private String title = "公共安全（小学低年级）";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.learn_jilu_detail_activity);
		context = this;
		token = preferenceKeyManager.getAccountSettings().token().get();
		createIntent();
		initView();
		setupHeaderView();
		setupListView();

		// params[0] is the token and params[1] the module id, the order in which doInBackground
		// passes them to findModuleFootprint.
		new FindFootprintTask().execute(token, moduleId);
	}

	class FindFootprintTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			learnServerManager.findModuleFootprint(params[0], params[1],
					new LearnHttpCallback() {

						@Override
						public void prompt(String message) {
						}

						@Override
						public void error(LearnException e) {
						}

						@Override
						public void callback(String result) {
							final ModuleFootprintResult moduleFootprintResult = gson
									.fromJson(result,
											ModuleFootprintResult.class);
							// A null result or a null module list leaves the current list
							// unchanged; only a non-null list reaches the UI thread.
							if (moduleFootprintResult != null
									&& moduleFootprintResult.getModules() != null) {
								// The list is applied on the main thread because adapter changes
								// and notifyDataSetChanged must happen there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshListView(moduleFootprintResult
												.getModules());
									}
								});
							}
						}
					});
			return null;

		}
	}

	private void createIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			moduleId = intent.getStringExtra("intent_module_id");
			title = intent.getStringExtra("intent_module_name");
		}
	}

	private void initView() {
		headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.getHeaderRel().setBackgroundColor(
				Color.parseColor(colorManager.getColors()
						.getTabBarItemTitleHighlightColor()));
		listView = (ListView) findViewById(R.id.list);
	}

	private void setupHeaderView() {
		headerView.getMiddleImage().setVisibility(View.GONE);
		headerView.getMiddleText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		headerView.getMiddleText().setText(title);
		headerView.getLeftImage().setImageResource(R.drawable.icon_topbar_back);
		headerView.getRightImage().setVisibility(View.INVISIBLE);
		headerView.getLeftImage().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void setupListView() {
		listAdapter = new LearnDetailAdapter();
		listView.setAdapter(listAdapter);
	}

	/**
	 * 刷新ListView
	 */
	private void refreshListView(List<ModuleFootprintResult.Module> objects) {
		listAdapter.setObjects(objects);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 适配器
	 */
	private class LearnDetailAdapter extends BaseAdapter {

		/**
		 * Starts empty so getCount returns 0 before the first result; setObjects then replaces the
		 * reference with the server's list rather than copying it.
		 */
		List<ModuleFootprintResult.Module> objects = new ArrayList<ModuleFootprintResult.Module>();

		public void setObjects(List<ModuleFootprintResult.Module> objects) {
			this.objects = objects;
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LearnJiluItemView itemView = null;
			ModuleFootprintResult.Module item = objects.get(position);
			// A recycled row is cast straight back, which holds because this adapter only ever
			// creates LearnJiluItemView rows.
			if (convertView != null) {
				itemView = (LearnJiluItemView) convertView;
			} else {
				itemView = new LearnJiluItemView(context);
			}
			itemView.isDetail(true);

			// A blank title empties the name, so a reused row does not keep the name it showed
			// before.
			if (StringUtils.isNotBlank(item.getTitle())) {
				itemView.getNameText().setText(item.getTitle());
			} else {
				itemView.getNameText().setText("");
			}
			// Numbers are shown with fixed units, e.g. a score of 2 becomes "2 学分", a duration of
			// 45 becomes "45 分钟" and a progress of 80 becomes "80%".
			itemView.getAllCreditText().setText(item.getScore() + " 学分");
			itemView.getLearnDurationText().setText(item.getDuration() + " 分钟");
			itemView.getChooseTimeText().setText(item.getLastStudyTime());
			itemView.getPrgCreditText().setText(item.getProgress() + "%");
			return itemView;
		}
	}
}
