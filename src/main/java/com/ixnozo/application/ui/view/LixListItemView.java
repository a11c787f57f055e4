/*
 * Inflates lix_list_item_view without a parent, keeps each child view in a field, then adds the
 * inflated tree as this layout's only child. setupView must run before setupRes, which fills the
 * credit and count icons from ResourceManager bitmaps. All other views are left for the caller to
 * fill through the getters.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnozo.application.R;
import com.ixnozo.application.manager.ResourceManager;

/**
 * Offline list row: choose column, name, description, credit, count, five stars and the download
 * progress bar with its percent text (both start hidden). The caller sets the choose icon and the
 * stars on every bind.
 */
public class LixListItemView extends RelativeLayout {
	private Context context;
	private View view;

	private RelativeLayout itemRel;
	private LinearLayout chooseLinear;
	private ImageView chooseImage;
	private ImageView leftImage;
	private TextView nameText;
	private TextView descriptionText;
	private TextView creditText;
	private TextView countText;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ImageView creditImage;
	private ImageView countImage;
	private ProgressBar progressBar;
	private TextView percentText;

	/**
	 * Taken from the ResourceManager singleton when the row is built.
	 */
	private ResourceManager resourceManager = ResourceManager.getInstance();

	public LixListItemView(Context context) {
		super(context);
		this.context = context;
		setupView();
		// Must follow setupView, because it uses the creditImage and countImage fields that
		// setupView sets.
		setupRes();
		// Added last, once every field refers to a child of view.
		addView(view);
	}

	private void setupView() {
		// Inflated with a null parent, so the root's layout_ attributes are dropped and addView
		// gives it this layout's default params.
		view = LayoutInflater.from(context).inflate(R.layout.lix_list_item_view, null);

		itemRel = (RelativeLayout) view.findViewById(R.id.item_rel);
		chooseLinear = (LinearLayout) view.findViewById(R.id.choose_item_choose_linear);
		chooseImage = (ImageView) view.findViewById(R.id.choose_item_image);
		leftImage = (ImageView) view.findViewById(R.id.lix_item_left_image);
		nameText = (TextView) view.findViewById(R.id.lix_item_name_text);
		descriptionText = (TextView) view.findViewById(R.id.lix_item_description_text);
		creditText = (TextView) view.findViewById(R.id.lix_item_credit_text);
		countText = (TextView) view.findViewById(R.id.lix_item_count_text);
		// The stars are exposed one at a time, star1 to star5, so a caller showing a rank sets
		// each of them itself.
		star1 = (ImageView) view.findViewById(R.id.lix_item_star1);
		star2 = (ImageView) view.findViewById(R.id.lix_item_star2);
		star3 = (ImageView) view.findViewById(R.id.lix_item_star3);
		star4 = (ImageView) view.findViewById(R.id.lix_item_star4);
		star5 = (ImageView) view.findViewById(R.id.lix_item_star5);
		creditImage = (ImageView) view.findViewById(R.id.lix_item_credit_image);
		countImage = (ImageView) view.findViewById(R.id.lix_item_count_image);
		// The progress bar and its percent text start hidden in the layout; the caller shows them
		// while a download runs.
		progressBar = (ProgressBar) view.findViewById(R.id.lix_progress);
		percentText = (TextView) view.findViewById(R.id.lix_item_percent_text);
	}

	private void setupRes() {
		// Icons are looked up by file name in ResourceManager, and every row uses the same two
		// names.
		creditImage.setImageBitmap(resourceManager.getResourceBitmap("credit_icon@3x.png"));
		countImage.setImageBitmap(resourceManager.getResourceBitmap("clickrate_icon@3x.png"));
	}

	/**
	 * The getters return the cached children themselves, and callers change them in place.
	 */
	public RelativeLayout getItemRel() {
		return itemRel;
	}

	public LinearLayout getChooseLinear() {
		return chooseLinear;
	}

	public ImageView getChooseImage() {
		return chooseImage;
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	public TextView getNameText() {
		return nameText;
	}

	public TextView getDescriptionText() {
		return descriptionText;
	}

	public TextView getCreditText() {
		return creditText;
	}

	public TextView getCountText() {
		return countText;
	}

	public ImageView getStar1() {
		return star1;
	}

	public ImageView getStar2() {
		return star2;
	}

	public ImageView getStar3() {
		return star3;
	}

	public ImageView getStar4() {
		return star4;
	}

	public ImageView getStar5() {
		return star5;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getPercentText() {
		return percentText;
	}
}
