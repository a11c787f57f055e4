/*
 * Binds Module items to ClassesDetailItemView rows for a course's module list, in browse or choose
 * mode. In choose mode, tapping the row or its tick icon toggles the module id in selectIds and
 * passes the list to the ChooseListener. In browse mode, a tap opens MokInfoActivity with the
 * module's details if a login token is stored; otherwise it shows a prompt and opens
 * LoginActivity. setChoose clears the selection on each call, and setSelectIds lets the caller
 * share its own list.
 */
package com.ixnozo.application.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.MokInfoActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.listener.ChooseListener;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Module;
import com.ixnozo.application.ui.utils.ViewUtils;
import com.ixnozo.application.ui.view.ClassesDetailItemView;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailItemAdapter extends BaseAdapter {
	private List<Module> objects = new ArrayList<Module>();
	private Context context;
	private boolean isChoose;
	private ResourceManager resourceManager = ResourceManager.getInstance();
	/**
	 * Ids of the modules ticked in choose mode. After setSelectIds, this is the caller's own list,
	 * so each toggle and each clear edits that list.
	 */
	private List<String> selectIds = new ArrayList<String>();
	private PreferenceKeyManager preferenceKeyManager;
	private ImageCacheLoader imageCacheLoader;
	/**
	 * Course title forwarded to MokInfoActivity; it stays null until setCourseTitle is called.
	 */
	private String courseTitle;
	private ChooseListener chooseListener;

	public DetailItemAdapter(Context context) {
		super();
		this.context = context;
		preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
		imageCacheLoader = new ImageCacheLoader(context);

	}

	

	

	public void setChooseListener(ChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	/**
	 * True when at least one module is ticked.
	 */
	public boolean isSelected() {
		return !selectIds.isEmpty();
	}

	/**
	 * Stores the given list itself, not a copy. It must not be null, because getView, isSelected
	 * and setChoose all call methods on it.
	 */
	public void setSelectIds(List<String> selectIds) {
		this.selectIds = selectIds;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do that to redraw.
	 */
	public void setObjects(List<Module> objects) {
		this.objects = objects;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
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

	/**
	 * Clears the selection before switching, so ticks made before the call do not carry into the
	 * new mode. The caller still has to notify the list to redraw.
	 */
	public void setChoose(boolean isChoose) {
		selectIds.clear();
		this.isChoose = isChoose;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Module module = objects.get(position);
		// A new row is built on every call and convertView is ignored. For that reason, the
		// empty-field branches below need no else to clear old content.
		ClassesDetailItemView itemView = new ClassesDetailItemView(context);
		if (isChoose) {
			itemView.getChooseLinear().setVisibility(View.VISIBLE);

		} else {
			itemView.getChooseLinear().setVisibility(View.GONE);
		}
		final ImageView imageView = itemView.getChooseItemImage();
		if (selectIds.contains(module.getId())) {
			imageView.setImageBitmap(resourceManager
					.getResourceBitmap("selectedSubject_icon@3x.png"));
		} else {
			imageView.setImageBitmap(resourceManager
					.getResourceBitmap("unSelectSubject_icon@3x.png"));
		}
		// One listener serves both the row body and the tick icon, so a tap on either has the same
		// effect.
		View.OnClickListener chooseItemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isChoose) {
					if (selectIds.contains(module.getId())) {
						imageView.setImageBitmap(resourceManager
								.getResourceBitmap("unSelectSubject_icon@3x.png"));
						selectIds.remove(module.getId());
					} else {
						imageView.setImageBitmap(resourceManager
								.getResourceBitmap("selectedSubject_icon@3x.png"));
						selectIds.add(module.getId());
					}
					if(chooseListener != null){
						chooseListener.selectId(selectIds);
					}
				} else {
					// A non-empty stored account token counts as logged in.
					if(StringUtils.isNotEmpty(preferenceKeyManager.getAccountSettings().token().get())){
						Intent intent = new Intent(context,MokInfoActivity.class);
						intent.putExtra("intent_module_type", module.getType());
						intent.putExtra("intent_module_id", module.getId());
						intent.putExtra("intent_module_name", module.getTitle());
						intent.putExtra("intent_course_title", courseTitle);
						// The extra named intent_module_downloadurl carries the module's play URL.
						intent.putExtra("intent_module_downloadurl", module.getPlayUrl());
						context.startActivity(intent);
					}else{
						// The toast asks the user to log in first, and then the login screen
						// opens.
						Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
						context.startActivity(new Intent(context,LoginActivity.class));
					}
					
				}
			}
		};
		itemView.getItemLinear().setOnClickListener(chooseItemClickListener);
		itemView.getChooseItemImage().setOnClickListener(chooseItemClickListener);
		

		if(StringUtils.isNotEmpty(module.getImageUrl())){
			imageCacheLoader.downLoad(module.getImageUrl(), itemView.getLeftImage());
		}
		if(StringUtils.isNotEmpty(module.getTitle())){
			itemView.getNameText().setText(module.getTitle());
		}
		if(StringUtils.isNotEmpty(module.getDescription())){
			itemView.getContentText().setText(module.getDescription());
		}
		// Example: a score of 4 shows as 4学分; the hit ratio is turned into text the same way.
		itemView.getCreditText().setText(module.getScore()+"学分");
		itemView.getCountText().setText(module.getHitratio()+"");
		ViewUtils.setRankView(
				new ImageView [] {itemView.getStar1(), 
						itemView.getStar2(), 
						itemView.getStar3(),
						itemView.getStar4(), 
						itemView.getStar5()}, 
						module.getRank());
		// The learning state picks the badge: 0 or 1 hides it, 2 shows the studying image, 3 shows
		// the complete image, and any other value hides it.
		if(module.getLearningstat() == 0 || module.getLearningstat() == 1){
			itemView.getNameRightImage().setVisibility(View.GONE);
		}else if(module.getLearningstat() == 2 ){
			itemView.getNameRightImage().setVisibility(View.VISIBLE);
			itemView.getNameRightImage().setBackgroundResource(R.drawable.state_studing);
		}else if(module.getLearningstat() == 3 ){
			itemView.getNameRightImage().setVisibility(View.VISIBLE);
			itemView.getNameRightImage().setBackgroundResource(R.drawable.state_complete);
		}else{
			itemView.getNameRightImage().setVisibility(View.GONE);
		}
		return itemView;

	}

}
