/*
 * Inflates message_list_item_view without a parent, keeps its three text views in fields and adds
 * the tree as this layout's only child. The caller fills the texts through the getters.
 */
package com.ixnozo.application.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnozo.application.R;

/**
 * Message row: sender (the message title), content and date.
 */
public class MessageListItemView extends LinearLayout {
	private Context context;
	private View view;

	private TextView senderText;
	private TextView nameText;
	private TextView timeText;

	public MessageListItemView(Context context) {
		super(context);
		this.context = context;
		// Inflated before initView, because initView looks up the children inside view.
		view = LayoutInflater.from(context).inflate(R.layout.message_list_item_view, null);
		initView();
		addView(view);
	}

	private void initView() {
		senderText = (TextView) view.findViewById(R.id.msg_sender_text);
		nameText = (TextView) view.findViewById(R.id.msg_item_name_text);
		timeText = (TextView) view.findViewById(R.id.msg_time_text);
	}

	/**
	 * The getters return the live views, so setting text on them updates the row directly.
	 */
	public TextView getSenderText() {
		return senderText;
	}

	public TextView getNameText() {
		return nameText;
	}

	public TextView getTimeText() {
		return timeText;
	}
}
