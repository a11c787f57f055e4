/*
 * Binds Course items to recycled GradeListItemView rows. Each row shows the course image, title,
 * credit, hit count, description, rank stars and a learning-state badge. Tapping a row opens
 * ModuleListActivity with the course id and title; this adapter has no choose mode and no login
 * check.
 */
package com.ixnozo.application.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.learn.ModuleListActivity;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.ui.utils.ViewUtils;
import com.ixnozo.application.ui.view.GradeListItemView;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GradeListAdapter extends BaseAdapter {
	private List<Course> objects = new ArrayList<Course>();
	private Context context;
	private ResourceManager resourceManager = ResourceManager.getInstance();
	private ImageCacheLoader imageCacheLoader;
	
	public GradeListAdapter(Context context) {
		this.context = context;
		imageCacheLoader = new ImageCacheLoader(context);
	}

	/**
	 * Keeps the given list without notifying the view, so the caller must call
	 * notifyDataSetChanged. The list must not be null, since getCount reads its size.
	 */
	public void setObjects(List<Course> objects) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Course course = objects.get(position);
		GradeListItemView itemView;
		// The cast assumes the list only recycles rows this adapter created.
		if(convertView!=null){
			itemView = (GradeListItemView)convertView;
		}
		else{
			itemView = new GradeListItemView(context);
		}
		
		// Set on each bind, so a recycled row opens the course it now shows and not the one it
		// showed before.
		itemView.getItemRel().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ModuleListActivity.class);
				intent.putExtra("intent_module_id", course.getId());
				intent.putExtra("intent_module_name", course.getTitle());
				context.startActivity(intent);
			}
		});
		// Each empty field clears its view, as a new row shows it, so a recycled row keeps nothing
		// of its previous course.
		if(StringUtils.isNotEmpty(course.getImageUrl())){
			imageCacheLoader.downLoad(course.getImageUrl(), itemView.getLeftImage());
		}else{
			itemView.getLeftImage().setImageDrawable(null);
		}
		if(StringUtils.isNotEmpty(course.getTitle())){
			itemView.getNameText().setText(course.getTitle());
		}else{
			itemView.getNameText().setText("");
		}
		// Example: a score of 3 shows as 3学分.
		itemView.getCreditText().setText(course.getScore()+"学分");
		itemView.getCountText().setText(course.getHitratio()+"");
		if(StringUtils.isNotEmpty(course.getDescription())){
			itemView.getDescriptionText().setText(course.getDescription());
		}else{
			itemView.getDescriptionText().setText("");
		}
		// Every branch sets the badge's visibility. A recycled row that showed a badge therefore
		// hides it again for any state other than 2 or 3.
		if(course.getLearningstat() == 0 || course.getLearningstat() == 1){
			itemView.getNameRightImage().setVisibility(View.GONE);
		}else if(course.getLearningstat() == 2 ){
			itemView.getNameRightImage().setVisibility(View.VISIBLE);
			itemView.getNameRightImage().setBackgroundResource(R.drawable.state_studing);
		}else if(course.getLearningstat() == 3 ){
			itemView.getNameRightImage().setVisibility(View.VISIBLE);
			itemView.getNameRightImage().setBackgroundResource(R.drawable.state_complete);
		}else{
			itemView.getNameRightImage().setVisibility(View.GONE);
		}
		// Passes the five star views in order, together with the course rank, for ViewUtils to
		// draw.
		ViewUtils.setRankView(
				new ImageView [] {itemView.getStar1(), 
						itemView.getStar2(), 
						itemView.getStar3(),
						itemView.getStar4(), 
						itemView.getStar5()}, 
						course.getRank());
		// The tag keeps the bound course with the row, so code that has only the view can read it
		// back.
		itemView.setTag(course);
		return itemView;
		
	}
	

}
