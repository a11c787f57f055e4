/*
 * A four-step state of DONE, PULL, RELEASE and REFRESHING follows the touch events. setState turns
 * that state and the pulled distance into the header's top padding, spinner and label. The header
 * starts hidden by a negative top padding equal to its measured height. Refresh times are kept in
 * the default SharedPreferences under updated_at followed by the key. The footer is added while a
 * load runs, and the owner must call onRefreshFinish to leave REFRESHING and remove the footer.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnozo.application.R;
import com.ixnozo.application.ui.listener.OnRefreshListener;
import com.ixnozo.foundation.utils.DateUtils;

/**
 * ListView with pull-to-refresh: pulled down from the top past the header's height, a release
 * calls onRefresh and the header stays until onRefreshFinish. The time of the last finished
 * refresh is kept per key. With isFooter, reaching the end shows the footer and calls
 * onLoadMoring.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final String UPDATED_AT = "updated_at";

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private TextView stateText;
	private TextView timeText;
	private ProgressBar progressBar;
	private int headerHeight;

	private View footerView;
	private boolean loading;

	private int state = DONE;
	/**
	 * -1 means no pull has started; an anchor is set only while the first row is visible.
	 */
	private float startY = -1;

	private OnRefreshListener refreshListener;
	private int key;
	private SharedPreferences preferences;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		headerView = LayoutInflater.from(context).inflate(R.layout.listview_refresh_header, null);
		stateText = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		timeText = (TextView) headerView.findViewById(R.id.tv_listview_header_last_update_time);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header_progress);
		// Measuring with unspecified specs gives the header's natural height before any layout
		// pass.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of -headerHeight moves the whole header above the list's top edge.
		headerView.setPadding(0, -headerHeight, 0, 0);
		// The header is added as a non-selectable row.
		addHeaderView(headerView, null, false);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.refreshList);
		if (a.getBoolean(R.styleable.refreshList_isFooter, false)) {
			footerView = LayoutInflater.from(context).inflate(R.layout.listview_refresh_footer, null);
			setOnScrollListener(this);
		}
		a.recycle();
	}

	/**
	 * @param key names the list whose last refresh time the header shows
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener, int key) {
		this.refreshListener = refreshListener;
		this.key = key;
	}

	/**
	 * Ends a refresh or load: stores the time and hides the header and footer.
	 */
	public void onRefreshFinish() {
		if (state == REFRESHING) {
			// Stored under updated_at plus the key; for example, key 3 uses "updated_at3".
			preferences.edit().putLong(UPDATED_AT + key, System.currentTimeMillis()).commit();
			setState(DONE, 0);
		}
		if (loading) {
			removeFooterView(footerView);
			loading = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start when the press lands while the first row is showing.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING || refreshListener == null) {
				break;
			}
			// Picks up an anchor mid-gesture once scrolling brings the list back to the top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Halved to add resistance: a 300 px drag with a 120 px header gives 150, which is
				// past 120, so the state becomes RELEASE with 150 px shown.
				int distance = (int) (ev.getY() - startY) / 2;
				if (distance > 0) {
					setState(distance > headerHeight ? RELEASE : PULL, distance);
				} else if (state != DONE) {
					setState(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// RELEASE is reached only with a listener set, because moves are skipped when
			// refreshListener is null. Here the header locks fully shown with a top padding of 0.
			if (state == RELEASE) {
				setState(REFRESHING, headerHeight);
				refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE, 0);
			}
			break;
		}
		// The event is still passed on, so ordinary scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	/**
	 * @param shown how much of the header is pulled into view, in pixels
	 */
	private void setState(int newState, int shown) {
		// The time label is refreshed only when entering PULL or REFRESHING, not on every move.
		if (newState != state && (newState == PULL || newState == REFRESHING)) {
			refreshUpdatedAt();
		}
		state = newState;
		// The top padding is shown minus headerHeight: 0 shown hides the header, and headerHeight
		// shown gives a padding of 0.
		headerView.setPadding(0, shown - headerHeight, 0, 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			stateText.setText(R.string.release_to_refresh);
		} else if (state == REFRESHING) {
			stateText.setText(R.string.refreshing);
		} else {
			stateText.setText(R.string.pull_to_refresh);
		}
	}

	private void refreshUpdatedAt() {
		long updatedAt = preferences.getLong(UPDATED_AT + key, -1);
		long passed = System.currentTimeMillis() - updatedAt;
		// -1 is the default, for a key that has never finished a refresh.
		if (updatedAt == -1) {
			timeText.setText(R.string.not_updated_yet);
		} else if (passed < 0) {
			timeText.setText(R.string.time_error);
		} else if (passed < 60 * 1000) {
			timeText.setText(R.string.updated_just_now);
		} else {
			timeText.setText(getContext().getString(R.string.updated_at,
					DateUtils.format(updatedAt, "MM-dd HH:mm")));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Registered only when isFooter is set. It fires when scrolling stops on the last row;
		// getCount also counts the header.
		if (scrollState == SCROLL_STATE_IDLE && !loading && refreshListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			// The footer is added before onLoadMoring is called, and onRefreshFinish removes it.
			addFooterView(footerView, null, false);
			refreshListener.onLoadMoring();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
