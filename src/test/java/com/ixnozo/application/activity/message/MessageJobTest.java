/*
 * Opens MessageListActivity from the right menu's messages row and checks its rows through the
 * getters of MessageListItemView. Each expected triple gives, in order, the sender view's text,
 * the name view's text and the time view's date text. The second test binds a message with no
 * fields set into an already filled row to show the adapter clears every view.
 */
package com.ixnozo.application.activity.message;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.Gson;
import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.model.result.MessageResult;
import com.ixnozo.application.ui.view.MessageListItemView;

import java.util.Arrays;

import org.junit.Test;

public class MessageJobTest extends JobTest {

	/** The right menu's messages row lists the user's own messages with their dates. */
	@Test
	public void messagesListTheUsersMessagesWithDates() {
		MessageListActivity messages = open(openRightMenu(), R.id.right_message, MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		// The list is filled in the background, so the test waits until both rows are attached.
		waitFor(() -> list.getChildCount() == 2);

		String[][] shown = { { "开学通知", "新学期安全教育课程已开放，请按时学习。", "2015年09月01日" },
				{ "选课提醒", "选修课选课将于9月30日截止。", "2015年09月20日" } };
		for (int i = 0; i < shown.length; i++) {
			MessageListItemView row = (MessageListItemView) list.getChildAt(i);
			assertEquals(shown[i][0], row.getSenderText().getText().toString());
			assertEquals(shown[i][1], row.getNameText().getText().toString());
			assertEquals(shown[i][2], row.getTimeText().getText().toString());
		}
		// getCount must be exactly two, so the list adds no rows beyond the two messages.
		assertEquals(2, list.getCount());
	}

	/** A row view bound again to a message with no title, content or time shows none of the earlier message's. */
	@Test
	public void recycledRowShowsOnlyItsOwnMessage() {
		MessageListActivity messages = open(openRightMenu(), R.id.right_message, MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		waitFor(() -> list.getChildCount() == 2);
		MessageListItemView recycled = (MessageListItemView) list.getChildAt(0);
		MessageListActivity.MessageListAdapter adapter = (MessageListActivity.MessageListAdapter) list.getAdapter();
		// Gson turns "{}" into a Message with every field left at its default, which is null for
		// object fields.
		adapter.setObjects(Arrays.asList(new Gson().fromJson("{}", MessageResult.Message.class)));
		// Row 0 is passed back as convertView, so any text the adapter fails to reset would still
		// show the first message.
		adapter.getView(0, recycled, list);
		assertEquals("", recycled.getSenderText().getText().toString());
		assertEquals("", recycled.getNameText().getText().toString());
		assertEquals("", recycled.getTimeText().getText().toString());
	}
}
