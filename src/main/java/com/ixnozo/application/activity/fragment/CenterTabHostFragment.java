/*
 * A host fragment that shows four child fragments, switched by a bar of four tabs at the bottom.
 * onCreateView inflates the layout, finds the tab views and wires their clicks, paints tab 0 as
 * highlighted, creates the four children and adds the first one to the content container. Each tab
 * click calls checkedView with that tab's index. It recolors the tab titles and icons, pauses the
 * current child and adds the target child if needed. showTab then shows the target, hides the rest
 * and records currentTab. obtainFragmentTransaction reads currentTab to pick the slide direction.
 */
package com.ixnozo.application.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnozo.application.R;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class CenterTabHostFragment extends Fragment {
	/**
	 * The index in this list equals the tab position, 0 to 3. checkedView and getCurrentFragment
	 * read it by index, so it must hold all four children before the first click or call.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentTransaction ft;
	private ColorManager colorManager = ColorManager.getInstance();
	private ResourceManager resourceManager = ResourceManager.getInstance();
	private MyCoursesListFragment classesFragment;
	private ChooseClassesListFragment chooseFragment;
	private LearnRecordFragment qingkFragment;
	private DownloadListFragment lixFragment;
	private View view;
	private Context context;
	/**
	 * Starts at 0 by Java default, which matches the first tab that onCreateView adds. showTab
	 * updates it only after every transaction is built, so obtainFragmentTransaction still
	 * compares against the tab being left.
	 */
	private int currentTab;

	private LinearLayout tabhostBtmRel;
	private RelativeLayout classesRel;
	private RelativeLayout chooseRel;
	private RelativeLayout qinkRel;
	private RelativeLayout lixRel;
	private TextView classesText;
	private TextView chooseText;
	private TextView qinkText;
	private TextView lixText;
	private ImageView classesImage;
	private ImageView chooseImage;
	private ImageView qinkImage;
	private ImageView lixImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the inflated root's own layout params are not applied against the
		// container.
		view = inflater.inflate(R.layout.center_tabhost_fragment, null);
		context = getActivity();
		// initView must run before setRes, because setRes paints the views that initView looks up.
		initView();
		setRes();
		classesFragment = new MyCoursesListFragment();
		chooseFragment = new ChooseClassesListFragment();
		qingkFragment = new LearnRecordFragment();
		lixFragment = new DownloadListFragment();
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The tabs of an earlier view of this host leave the activity's manager in the same
		// transaction that adds the new first tab. Then the list is cleared so that each new view
		// rebuilds it with exactly four fresh fragments, with the index equal to the tab position.
		for (Fragment fragment : fragments) {
			ft.remove(fragment);
		}
		fragments.clear();
		fragments.add(classesFragment);
		fragments.add(chooseFragment);
		fragments.add(qingkFragment);
		fragments.add(lixFragment);
		// The fragment at index 0 was just created above, so it is not yet added and the add
		// branch places it in center_content_linear.
		if (fragments.get(0).isAdded()) {
			fragments.get(0).onResume();
			ft.show(fragments.get(0));
		} else {
			ft.add(R.id.center_content_linear, fragments.get(0));
		}
		// commit only schedules the removals and the add to run together on the main thread; it
		// does not run them at once.
		ft.commit();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 取得控件，设定监听
	 */
	private void initView() {
		tabhostBtmRel = (LinearLayout) view.findViewById(R.id.center_tabhost_btm);
		classesRel = (RelativeLayout) view.findViewById(R.id.tab_classes_rel);
		chooseRel = (RelativeLayout) view.findViewById(R.id.tab_choose_rel);
		qinkRel = (RelativeLayout) view.findViewById(R.id.tab_qingk_rel);
		lixRel = (RelativeLayout) view.findViewById(R.id.tab_lix_rel);
		classesText = (TextView) view.findViewById(R.id.tab_classes_text);
		chooseText = (TextView) view.findViewById(R.id.tab_choose_text);
		qinkText = (TextView) view.findViewById(R.id.tab_qingk_text);
		lixText = (TextView) view.findViewById(R.id.tab_lix_text);
		classesImage = (ImageView) view.findViewById(R.id.tab_classes_image);
		chooseImage = (ImageView) view.findViewById(R.id.tab_choose_image);
		qinkImage = (ImageView) view.findViewById(R.id.tab_qingk_image);
		lixImage = (ImageView) view.findViewById(R.id.tab_lix_image);

		classesRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedView(0);
			}
		});
		chooseRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedView(1);
			}
		});
		qinkRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedView(2);
			}
		});
		lixRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedView(3);
			}
		});
	}

	/**
	 * 根据设计图指定颜色和图片
	 */
	private void setRes() {
		// Color.parseColor throws IllegalArgumentException if a string from ColorManager is not a
		// colour it can parse. Tab 0 is highlighted here to match the initial currentTab of 0.
		tabhostBtmRel.setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarBackgroundColor()));
		classesText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
		chooseText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
		qinkText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
		lixText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
		classesImage.setImageBitmap(resourceManager.getResourceBitmap("tab_myCourse_icon_highlight@3x.png"));
		chooseImage.setImageBitmap(resourceManager.getResourceBitmap("tab_selectCourse_icon@3x.png"));
		qinkImage.setImageBitmap(resourceManager.getResourceBitmap("tab_learnSituation_icon@3x.png"));
		lixImage.setImageBitmap(resourceManager.getResourceBitmap("tab_offline_icon@3x.png"));
	}

	/**
	 * 改变标签颜色，并且变换fragment
	 */
	private void checkedView(int i) {
		// 设置颜色
		switch (i) {
		// Each case highlights exactly one title and one icon and resets the other three to
		// normal. An index outside 0 to 3 changes no colours, but fragments.get would then throw
		// IndexOutOfBoundsException.
		case 0:
			classesText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
			chooseText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			qinkText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			lixText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			classesImage.setImageBitmap(resourceManager.getResourceBitmap("tab_myCourse_icon_highlight@3x.png"));
			chooseImage.setImageBitmap(resourceManager.getResourceBitmap("tab_selectCourse_icon@3x.png"));
			qinkImage.setImageBitmap(resourceManager.getResourceBitmap("tab_learnSituation_icon@3x.png"));
			lixImage.setImageBitmap(resourceManager.getResourceBitmap("tab_offline_icon@3x.png"));
			break;
		case 1:
			classesText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			chooseText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
			qinkText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			lixText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			classesImage.setImageBitmap(resourceManager.getResourceBitmap("tab_myCourse_icon@3x.png"));
			chooseImage.setImageBitmap(resourceManager.getResourceBitmap("tab_selectCourse_icon_highlight@3x.png"));
			qinkImage.setImageBitmap(resourceManager.getResourceBitmap("tab_learnSituation_icon@3x.png"));
			lixImage.setImageBitmap(resourceManager.getResourceBitmap("tab_offline_icon@3x.png"));
			break;
		case 2:
			classesText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			chooseText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			qinkText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
			lixText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			classesImage.setImageBitmap(resourceManager.getResourceBitmap("tab_myCourse_icon@3x.png"));
			chooseImage.setImageBitmap(resourceManager.getResourceBitmap("tab_selectCourse_icon@3x.png"));
			qinkImage.setImageBitmap(resourceManager.getResourceBitmap("tab_learnSituation_icon_highlight@3x.png"));
			lixImage.setImageBitmap(resourceManager.getResourceBitmap("tab_offline_icon@3x.png"));
			break;
		case 3:
			classesText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			chooseText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			qinkText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleColor()));
			lixText.setTextColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
			classesImage.setImageBitmap(resourceManager.getResourceBitmap("tab_myCourse_icon@3x.png"));
			chooseImage.setImageBitmap(resourceManager.getResourceBitmap("tab_selectCourse_icon@3x.png"));
			qinkImage.setImageBitmap(resourceManager.getResourceBitmap("tab_learnSituation_icon@3x.png"));
			lixImage.setImageBitmap(resourceManager.getResourceBitmap("tab_offline_icon_highlight@3x.png"));
			break;
		}

		Fragment fragment = fragments.get(i);
		// This transaction is built while currentTab still holds the previous tab, so its
		// animation compares target and source. For example, going from tab 1 to tab 3 gives 3 >
		// 1, so slide_left is used.
		FragmentTransaction ft = obtainFragmentTransaction(i);

		// getCurrentFragment still returns the old tab here. When i equals the current tab, the
		// same fragment is paused and then resumed.
		getCurrentFragment().onPause(); // 暂停当前tab
		// isAdded reflects committed state. A child added by an earlier click gets its onResume
		// called directly instead of being added again.
		if (fragment.isAdded()) {
			fragment.onResume(); // 启动目标tab的onResume()
		} else {
			ft.add(R.id.center_content_linear, fragment);
		}
		// showTab commits its own show and hide transactions before the add in this transaction is
		// committed on the next line.
		showTab(i); // 显示目标tab
		ft.commit();
	}

	/**
	 * 切换tab
	 * 
	 * @param idx
	 *            目标索引
	 */
	private void showTab(int idx) {
		// Every child gets its own transaction, with the same slide direction each time, because
		// currentTab is not changed until after the loop.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	/**
	 * 获取切换Fragment的事务
	 * 
	 * @param index
	 *            目标索引
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// 设置切换动画
		if (index > currentTab) {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return ft;
	}

	/**
	 * The same idea with vertical slides: isTop true pairs slide_top_in with slide_bottom_out, and
	 * false pairs slide_bottom_in with slide_top_out.
	 */
	private FragmentTransaction obtainFragmentTransaction(boolean isTop) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// 设置切换动画
		if (isTop) {
			ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out);
		} else {
			ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_top_out);
		}
		return ft;
	}

	/**
	 * 获取当前Fragment
	 * 
	 * @return 当前fragment
	 */
	public Fragment getCurrentFragment() {
		// This throws IndexOutOfBoundsException until onCreateView has filled the list.
		return fragments.get(currentTab);
	}

	/**
	 * 获取HostTab的基本View
	 */
	public LinearLayout getTabhostBtmRel() {
		// This is null until onCreateView has run initView.
		return tabhostBtmRel;
	}
}
