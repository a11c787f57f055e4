package com.ixnozo.application.activity.message;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.ui.view.MessageListItemView;

import org.junit.Test;

public class MessageJobTest extends JobTest {

	/** Job 9: the right menu's messages row lists the user's own messages with their dates. */
	@Test
	public void messagesListTheUsersMessagesWithDates() {
		MessageListActivity messages = open(openRightMenu(), R.id.right_message, MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		waitFor(() -> list.getChildCount() == 2);

		String[][] shown = { { "开学通知", "新学期安全教育课程已开放，请按时学习。", "2015年09月01日" },
				{ "选课提醒", "选修课选课将于9月30日截止。", "2015年09月20日" } };
		for (int i = 0; i < shown.length; i++) {
			MessageListItemView row = (MessageListItemView) list.getChildAt(i);
			assertEquals(shown[i][0], row.getSenderText().getText().toString());
			assertEquals(shown[i][1], row.getNameText().getText().toString());
			assertEquals(shown[i][2], row.getTimeText().getText().toString());
		}
		assertEquals(2, list.getCount());
	}
}
