package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.MessageAdapter;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.dao.MessageDao;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseActivity;

/**
 * The pushed messages (tab_message) of the logged-in user; opening the list marks them read. Started from
 * AboutUsFragment and, with the JPush bundle of a tapped notification, from MyReceiver.
 */
public class NotificationMessageListActivity extends BaseActivity {
    private MessageDao messageDao;
    private MessageAdapter adapter;
    private String receiverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_message_list);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty));
        User user = new PrintPreferences(context).getLoginUserInfo();
        receiverId = user == null ? "0" : user.getId() + "";
        messageDao = new MessageDao(context);
        MyMessage query = new MyMessage();
        query.setReceiveID(receiverId);
        adapter = new MessageAdapter(context, messageDao.listMessages(query));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyMessage message = adapter.getItem(position);
                showMessage(message.getTitle(), message.getContent());
            }
        });
        messageDao.markMessagesReadByReceiver(receiverId);
        sendBroadcast(new Intent("com.PelbeVan.print.message"));
        Bundle push = getIntent().getExtras();
        if (push != null && push.getString(JPushInterface.EXTRA_ALERT) != null) {
            showMessage(push.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE), push.getString(JPushInterface.EXTRA_ALERT));
        }
    }

    private void showMessage(String title, String content) {
        new AlertDialog.Builder(context).setTitle(title != null ? title : getString(R.string.app_name))
                .setMessage(content).setPositiveButton(R.string.define, null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            for (MyMessage message : adapter.getCheckedItems()) {
                messageDao.deleteMessage(message.get_id());
            }
            adapter.removeChecked();
            adapter.clearSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
