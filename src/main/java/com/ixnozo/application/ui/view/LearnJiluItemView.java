/*
 * Row showing one program's learning record: name, total and earned credits, progress, choice time
 * and duration, with a label view beside most values. The constructor inflates the layout before
 * initView binds the fields from it, and then attaches the tree. Calling isDetail(true) relabels
 * the row for a detail view and hides the earned-credit pair. Passing false changes nothing, so a
 * row that has already been switched cannot be switched back.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnozo.application.R;

public class LearnJiluItemView extends LinearLayout {
	
	private Context context;
	private View view;
	
	private TextView nameText; //专业名称
	private TextView allCreditText; //总学分
	private TextView getCreditText; //已获得学分
	private TextView prgCreditText; //完成百分比
	private TextView chooseTimeText; //选课时间
	private TextView learnDurationText; //学习时长
	
	/**
	 * Label views paired with the value fields above; only isDetail changes their text or
	 * visibility.
	 */
	private TextView allCreditKeyText;
	private TextView getCreditKeyText;
	private TextView prgCreditKeyText;
	private TextView chooseTimeKeyText;
	

	public LearnJiluItemView(Context context){
		super(context);
		this.context = context;
		// Inflation happens here, before initView, because initView looks up every field in this
		// view.
		view = LayoutInflater.from(context).inflate(R.layout.learn_jilu_item_view, null);
		initView();
		addView(view);
	}
	
	private void initView(){
		nameText = (TextView) view.findViewById(R.id.item_view_name);
		allCreditKeyText = (TextView) view.findViewById(R.id.item_all_credit_key);
		allCreditText = (TextView) view.findViewById(R.id.item_all_credit_text);
		getCreditKeyText = (TextView) view.findViewById(R.id.item_get_credit_key);
		getCreditText = (TextView) view.findViewById(R.id.item_get_credit_text);
		prgCreditKeyText = (TextView) view.findViewById(R.id.item_prg_text_key);
		prgCreditText = (TextView) view.findViewById(R.id.item_prg_text);
		chooseTimeText = (TextView) view.findViewById(R.id.item_choose_time_text);
		chooseTimeKeyText = (TextView) view.findViewById(R.id.item_choose_time_text_key);
		learnDurationText = (TextView) view.findViewById(R.id.item_learn_duration_text);
		
	}
	
	/**
	 * Only the true branch acts. Its label texts are set in code, so they override whatever the
	 * layout declares, and both the earned-credit label and its value are hidden.
	 */
	public void isDetail(boolean isDetail){
		if(isDetail){
			allCreditKeyText.setText("学分:");
			getCreditKeyText.setVisibility(View.GONE);
			getCreditText.setVisibility(View.GONE);
			prgCreditKeyText.setText("学习进度：");
			chooseTimeKeyText.setText("最后学习时间：");
		}
	}
	
	
	public TextView getNameText() {
		return nameText;
	}

	public TextView getAllCreditText() {
		return allCreditText;
	}

	/**
	 * Still returns the earned-credit view after isDetail(true) has hidden it; setting its text
	 * will not make it visible again.
	 */
	public TextView getGetCreditText() {
		return getCreditText;
	}

	public TextView getPrgCreditText() {
		return prgCreditText;
	}

	public TextView getChooseTimeText() {
		return chooseTimeText;
	}

	public TextView getLearnDurationText() {
		return learnDurationText;
	}

	
}
