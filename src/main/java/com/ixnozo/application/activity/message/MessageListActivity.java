/*
 * Shows the signed-in user's messages in a plain list. doOnCreate builds the header and adapter,
 * then starts FindMessagesTask only when a token is stored. The task's callback parses the body
 * with Gson and uses runOnUiThread to hand the messages to refreshListView, which swaps the
 * adapter's data. Server errors and prompts are ignored, so a failed request leaves the list
 * empty.
 */
package com.ixnozo.application.activity.message;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.BaseActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.model.result.MessageResult;
import com.ixnozo.application.model.result.MessageResult.Message;
import com.ixnozo.application.ui.view.MessageListItemView;
import com.ixnozo.foundation.apache.lang.StringUtils;
import com.ixnozo.foundation.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity{

    private ListView listView;
    private MessageListAdapter listAdapter;
    private RelativeLayout headerRel;
    private ImageView headerLeftImage;

    private String token;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.message_list_activity);
        context = this;
        initView();
        token = preferenceKeyManager.getAccountSettings().token().get();
        // Without a token no request is made and the list stays empty.
        if (StringUtils.isNotEmpty(token)) new FindMessagesTask().execute(token);
    }

    private void initView() {
        headerRel = (RelativeLayout) findViewById(R.id.header_rel);
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // in a format it accepts.
        headerRel.setBackgroundColor(Color.parseColor(colorManager.getColors().getTabBarItemTitleHighlightColor()));
        listView = (ListView) findViewById(R.id.list_view);
        headerLeftImage = (ImageView) findViewById(R.id.header_left_image);
        listAdapter = new MessageListAdapter();
        listView.setAdapter(listAdapter);
        headerLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A null list keeps the rows already shown.
     */
    private void refreshListView(List<MessageResult.Message> messages) {
        if (messages == null) return;
        listAdapter.setObjects(messages);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Starts with an empty list, so getCount is 0 until data arrives; setObjects keeps the given
     * reference rather than copying it.
     */
    class MessageListAdapter extends BaseAdapter {

        List<Message> objects = new ArrayList<Message>();
        public void setObjects(List<Message> objects) {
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
            // Every row reports id 0; BaseAdapter's hasStableIds default is false, so the list
            // does not depend on these ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Message object = objects.get(position);
            MessageListItemView itemView;
            // A recycled row is reused. Each field shows its value only when it is non-empty, or
            // for the time, positive; otherwise it is cleared, so no earlier message's text stays.
            if (convertView != null) itemView = (MessageListItemView) convertView;
            else itemView = new MessageListItemView(context);
            if (StringUtils.isNotEmpty(object.getTitle())) itemView.getSenderText().setText(object.getTitle());
            else itemView.getSenderText().setText("");
            if (StringUtils.isNotEmpty(object.getContent())) itemView.getNameText().setText(object.getContent());
            else itemView.getNameText().setText("");
            // A time of zero or less is shown as blank; otherwise only the year, month and day are
            // formatted, with no time of day.
            if (object.getCreateTime() > 0) {
                String timeString = DateUtils.format(object.getCreateTime(), "yyyy年MM月dd日");
                itemView.getTimeText().setText(timeString);
            } else {
                itemView.getTimeText().setText("");
            }
            return itemView;
        }
    }

    /**
     * Only doInBackground is overridden, so nothing runs on the UI thread when the task ends;
     * results arrive solely through the callback.
     */
    class FindMessagesTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {

            learnServerManager.findMessage(params[0], new LearnHttpCallback() {
                @Override
                public void callback(String body) {
                    // A null result, which Gson returns for an empty body, leaves the list
                    // untouched.
                    final MessageResult messageResult = gson.fromJson(body, MessageResult.class);
                    if (messageResult != null) {
                        // The adapter and ListView must be updated on the UI thread, so the swap
                        // is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView(messageResult.getMessages());
                            }
                        });
                    }
                }

                @Override
                public void error(LearnException learnException) {

                }

                @Override
                public void prompt(String message) {

                }
            });

            return null;
        }
    }

}
