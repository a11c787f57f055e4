/*
 * Builds the side menu of the home screen: five tappable rows (home, three school stages and a
 * user center) with labels, separator lines and a background all colored from ColorManager. Each
 * row's click listener recolors the five labels so only the tapped one uses the highlight color.
 * It then replaces or shows a fragment in the activity's center_frame, commits, and calls
 * HomeActivity.showLeft(). The user-center row first checks the stored account token. With no
 * token it shows a toast and opens LoginActivity instead.
 */
package com.ixnozo.application.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.IConstant;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.foundation.apache.lang.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Must be hosted by a HomeActivity, since every listener casts getActivity() to it.
 */
public class LeftFragment extends Fragment{
	private Logger logger = LoggerFactory.getLogger("LeftFragment");
	/**
	 * Root inflated in onCreateView and returned from it; the click listeners read views found
	 * under it.
	 */
	private View view;
	/**
	 * The only row layout kept as a field; the other rows are local variables inside onCreateView.
	 */
	private LinearLayout centerLayout;
	//TextView
	private TextView homeText;
	/**
	 * Menu labels shared by all five listeners; after any successful click exactly one of them
	 * holds the highlight color.
	 */
	private TextView primaryText;
	private TextView juniorText;
	private TextView seniorText;
	private TextView centerText;
	
	/**
	 * Separator images; they are colored once, when the view is created, and never changed by the
	 * listeners.
	 */
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private ImageView line4;
	private ImageView line5;
	/**
	 * Resolved when the fragment is constructed; only the user-center listener reads it, to get
	 * the account token.
	 */
	private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();

	/**
	 * Filled lazily in onCreateView; the null check keeps an existing instance when the view is
	 * re-created.
	 */
	private ColorManager colorManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root is not attached here; the returned view is
		// attached by the fragment manager.
		view = inflater.inflate(R.layout.home_left_frament, null);
		
		if (colorManager == null){
			 colorManager = ColorManager.getInstance();
		 }
		 homeText = (TextView)view.findViewById(R.id.home_left_home_text);
		 primaryText = (TextView)view.findViewById(R.id.home_left_pri_text);
		 juniorText = (TextView)view.findViewById(R.id.home_left_jun_text);
		 seniorText = (TextView)view.findViewById(R.id.home_left_sen_text);
		 centerText = (TextView)view.findViewById(R.id.home_left_cen_text);
		 
		 logger.debug("ixnozo######  colors:  "+(colorManager.getColors()==null));
		 // Initial state highlights the home label. Color.parseColor accepts forms such as
		 // "#RRGGBB" and throws IllegalArgumentException for a string it cannot parse.
		 homeText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextHighlightColor()));
		 primaryText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
		 juniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
		 seniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
		 centerText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
		 //IMAGEVIEW
		 line1= (ImageView)view.findViewById(R.id.left_line_image1);
		 line2= (ImageView)view.findViewById(R.id.left_line_image2);
		 line3= (ImageView)view.findViewById(R.id.left_line_image3);
		 line4= (ImageView)view.findViewById(R.id.left_line_image4);
		 line5= (ImageView)view.findViewById(R.id.left_line_image5);
		 
		 // All five separators share one color value from the same color set.
		 line1.setBackgroundColor(Color.parseColor(colorManager.getColors().getSideMenuSepatorColor()));
		 line2.setBackgroundColor(Color.parseColor(colorManager.getColors().getSideMenuSepatorColor()));
		 line3.setBackgroundColor(Color.parseColor(colorManager.getColors().getSideMenuSepatorColor()));
		 line4.setBackgroundColor(Color.parseColor(colorManager.getColors().getSideMenuSepatorColor()));
		 line5.setBackgroundColor(Color.parseColor(colorManager.getColors().getSideMenuSepatorColor()));
		 
		 LinearLayout leftLinear = (LinearLayout)view.findViewById(R.id.home_left);
		 // The outer layout takes the menu background color.
		 leftLinear.setBackgroundColor(Color.parseColor(colorManager.getColors().getSideMenuBackgroundColor()));
		 
		 
		 LinearLayout homeLayout = (LinearLayout)view.findViewById(R.id.home_left_home_linear);
	        // Home row: highlights the home label and puts a new HomeListFragment into
	        // center_frame.
	        homeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							homeText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextHighlightColor()));
							primaryText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
							juniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
							seniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
							centerText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
							// Uses the activity's fragment manager, not a child manager, because
							// center_frame lives in the activity layout.
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							
							
							
							HomeListFragment fragment = new HomeListFragment();
							if(fragment.isAdded()){
								fragment.onResume();
								ft.show(fragment);
							}else{
								// replace removes whatever fragments currently sit in center_frame
								// and adds this one.
								ft.replace(R.id.center_frame, fragment);
							}
					
							// The commit is applied asynchronously; showLeft() on the activity is
							// called right after, without waiting for it.
							ft.commit();
        	                ((HomeActivity)getActivity()).showLeft();
					}
				});
	        
	        
	        
	        // Primary row: a new StageListFragment shown in center_frame with primary-stage
	        // arguments.
	        LinearLayout primaryLayout = (LinearLayout) view.findViewById(R.id.home_left_primary_linear);
	        primaryLayout.setOnClickListener(new View.OnClickListener(){
	        	
	        	@Override
	    		public void onClick(View v) {
	        		
	        		   homeText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
	        		   primaryText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextHighlightColor()));
					   juniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
					   seniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
					   centerText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
	        		   FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        		   StageListFragment fragment = new StageListFragment();
	        		   if(fragment.isAdded()){
	        			   fragment.onResume();
	   					   ft.show(fragment);}
	   				   else
	   					   ft.replace(R.id.center_frame, fragment);
	        		   // The arguments are set before commit, so the fragment has them when it is
	        		   // created. For this row, "intent_grade" carries IConstant.Type.GRADE_PRI
	        		   // and "intent_stage_name" carries the stage label string.
	        		   Bundle  bundle = new Bundle();
	   					bundle.putString("intent_stage_name","小学");
	   					bundle.putInt("intent_grade", IConstant.Type.GRADE_PRI);
	   					fragment.setArguments(bundle);
	        		   ft.commit();
	        		   ((HomeActivity)getActivity()).showLeft();
	        	}});
	        // Junior row: same flow as the primary row, with GRADE_JUN and its own stage label.
	        LinearLayout juniorLayout = (LinearLayout) view.findViewById(R.id.home_left_junior_linear);
	        juniorLayout.setOnClickListener(new View.OnClickListener(){
	        	
	        	@Override
	    		public void onClick(View v) {
	        		   homeText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
		        	   primaryText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
	        		   juniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextHighlightColor()));
	        		   seniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
	        		   centerText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
	        		   FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        		   
	        		   StageListFragment fragment = new StageListFragment();
	        		   if(fragment.isAdded()){
	      				fragment.onResume();
	      			  	ft.show(fragment);}
	      			   else
	      				ft.replace(R.id.center_frame, fragment);
	        		   
	        		   Bundle  bundle = new Bundle();
	   					bundle.putString("intent_stage_name","初中");
	   					bundle.putInt("intent_grade", IConstant.Type.GRADE_JUN);
	   					fragment.setArguments(bundle);
	        		   
	        		   ft.commit();
	        		   ((HomeActivity)getActivity()).showLeft();
	        		   
	        				   
	        	}});
	        // Senior row: same flow again, with GRADE_SEN and its own stage label.
	        LinearLayout seniorLayout = (LinearLayout) view.findViewById(R.id.home_left_senior_linear);
	        seniorLayout.setOnClickListener(new View.OnClickListener(){
	        	
	        	@Override
	    		public void onClick(View v) {
	        		   homeText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
		        	   primaryText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
					   juniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
					   seniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextHighlightColor()));
					   centerText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
	        		   FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        		   
	        		   StageListFragment fragment = new StageListFragment();
	        		   if(fragment.isAdded()){
	      				 fragment.onResume();
	      			  	 ft.show(fragment);}
	      			   else
	      				 ft.replace(R.id.center_frame, fragment);
	        		   
	        		   
	        		   Bundle  bundle = new Bundle();
	   					bundle.putString("intent_stage_name","高中");
	   					bundle.putInt("intent_grade", IConstant.Type.GRADE_SEN);
	   					fragment.setArguments(bundle);
	        		   ft.commit();
	        		   ((HomeActivity)getActivity()).showLeft();
	        		   
	        				   
	        	}});
	        
	        // User-center row: it opens content only when a non-empty account token is stored.
	        centerLayout = (LinearLayout)view.findViewById(R.id.home_left_center_linear);
	        centerLayout.setOnClickListener( new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					// The user center needs a logged-in account; otherwise go to login
					if(StringUtils.isEmpty(preferenceKeyManager.getAccountSettings().token().get())){

						// On this branch the labels and center_frame stay as they were, and
						// showLeft() is not called; the toast is shown and LoginActivity starts.
						Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}else{
						
						   homeText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
						   primaryText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
						   juniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
						   seniorText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextColor()));
						   centerText.setTextColor(Color.parseColor(colorManager.getColors().getSideMenuLabelTextHighlightColor()));
						   FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						   // The fragment comes from HomeActivity, so the same instance can be
						   // reused across clicks. When it is already added, it is resumed and
						   // shown rather than replaced.
						   CenterTabHostFragment fragment = ((HomeActivity)getActivity()).getCenterTabHostFragment();
						   if(fragment.isAdded()){
							    fragment.onResume();
		      					ft.show(fragment);}
						   else{
			      				ft.replace(R.id.center_frame, fragment);
			      				// The back stack is only added on the replace path, so pressing
			      				// back after the first open returns center_frame to its previous
			      				// content.
			      				ft.addToBackStack(null);
						   	}
		        		   // Commits whichever operation was chosen above; like the other rows,
		        		   // showLeft() is called afterwards.
		        		   ft.commit();
		        		   
		        		   ((HomeActivity)getActivity()).showLeft();
				   	}
				}	        	
	        });
		return view;
	}

	/**
	 * Adds nothing beyond the superclass behavior; no refresh of label colors happens on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only calls the superclass; all view setup is done in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
