/*
 * Binds a list of Course items to recycled ChooseClassesItemView rows, in one of two modes. In
 * choose mode, tapping a row toggles its course id in selectIds, swaps the tick icon and passes
 * the list to the ChooseListener. Otherwise, a tap opens ModuleListActivity for that course.
 * selectIds survives calls to setObjects and setChoose, so ticks carry over when the list or the
 * mode changes.
 */
package com.ixnozo.application.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnozo.application.activity.learn.ModuleListActivity;
import com.ixnozo.application.listener.ChooseListener;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.ui.utils.ViewUtils;
import com.ixnozo.application.ui.view.ChooseClassesItemView;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassesListAdapter extends BaseAdapter {
	private List<Course> objects = new ArrayList<Course>();
	private Context context;
	private boolean isChoose;
	/**
	 * Ids of the courses ticked in choose mode. The listener receives this list object itself, so
	 * later toggles also change the list it holds.
	 */
	private List<String> selectIds = new ArrayList<String>();
	private ResourceManager resourceManager = ResourceManager.getInstance();
	private ImageCacheLoader imageCacheLoader;
	private ChooseListener chooseListener;
	
	public ChooseClassesListAdapter(Context context) {
		this.context = context;
		imageCacheLoader = new ImageCacheLoader(context);
	}
	
	  
   

	public void setChooseListener(ChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}



	/**
	 * Keeps the given list without calling notifyDataSetChanged, so the caller must do that to
	 * redraw. The list must not be null, since getCount reads its size.
	 */
	public void setObjects(List<Course> objects) {
		this.objects = objects;
	}

	/**
	 * Only changes how later getView calls draw rows and what a tap does; the selection is kept.
	 */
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
		final Course item = objects.get(position);
		ChooseClassesItemView itemView ;
		if(convertView!=null){
			itemView = (ChooseClassesItemView)convertView;
		}
		else{
			itemView = new ChooseClassesItemView(context);
		}
		final ImageView imageView = itemView.getChooseImage();
		// A new listener is set on each bind and replaces the one from the row's previous use.
		// This way the tap acts on the course and icon this row now shows.
		itemView.getItemAllRel().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isChoose){
					// Example: the first tap on an unticked course with id c1 adds c1 and shows
					// the selected icon, and a second tap removes c1 and restores the unselected
					// icon.
					if(selectIds.contains(item.getId())){
						imageView.setImageBitmap(resourceManager.getResourceBitmap("unSelectSubject_icon@3x.png"));
					    selectIds.remove(item.getId());
					}else{
						imageView.setImageBitmap(resourceManager.getResourceBitmap("selectedSubject_icon@3x.png"));
						selectIds.add(item.getId());
					}
					if(chooseListener != null){
						chooseListener.selectId(selectIds);
					}
				}else{
					Intent intent = new Intent(context,ModuleListActivity.class);
					intent.putExtra("intent_module_id", item.getId());
					intent.putExtra("intent_module_name", item.getTitle());
					context.startActivity(intent);
				}
			}
		});
		if (isChoose) {
			itemView.getChooseLinear().setVisibility(View.VISIBLE);
		} else {
			itemView.getChooseLinear().setVisibility(View.GONE);
		}
		// The icon and each empty field are set from this row's course, so a recycled row keeps
		// nothing of its previous one.
		if(selectIds.contains(item.getId())){
			imageView.setImageBitmap(resourceManager.getResourceBitmap("selectedSubject_icon@3x.png"));
		}else{
			imageView.setImageBitmap(resourceManager.getResourceBitmap("unSelectSubject_icon@3x.png"));
		}
		if(StringUtils.isNotEmpty(item.getImageUrl())){
			imageCacheLoader.downLoad(item.getImageUrl(), itemView.getLeftImage());
		}else{
			itemView.getLeftImage().setImageDrawable(null);
		}
		if(StringUtils.isNotEmpty(item.getTitle())){
			itemView.getNameText().setText(item.getTitle());
		}else{
			itemView.getNameText().setText("");
		}
		// Example: a score of 4 shows as 4学分. Concatenating with an empty string makes the hit
		// ratio text, because setText given a bare int would treat it as a string resource id.
		itemView.getCreditText().setText(item.getScore()+"学分");
		itemView.getCountText().setText(item.getHitratio()+"");
		if(StringUtils.isNotEmpty(item.getDescription())){
			itemView.getDescriptionText().setText(item.getDescription());
		}else{
			itemView.getDescriptionText().setText("");
		}
		// Passes the five star views in order, together with the course rank, for ViewUtils to
		// draw.
		ViewUtils.setRankView(
				new ImageView [] {itemView.getStar1(), 
						itemView.getStar2(), 
						itemView.getStar3(),
						itemView.getStar4(), 
						itemView.getStar5()}, 
						item.getRank());
		// The tag holds the bound course, so code that has only the row view can read it back.
		itemView.setTag(item);
		return itemView;

	}

}
