/*
 * Shows the usage help page with a two-part title and opens FeedbackActivity when the feedback
 * view is clicked. The click handler is bound by xUtils injection, so inject must run after
 * setContentView has created the views.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;

import org.xutils.view.annotation.Event;
import org.xutils.x;

// 使用帮助
public class HelpActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitles("使用帮助", "HOW TO USE");
        x.view().inject(this);
    }

    @Event(R.id.feedback)
    private void viewClick(View view) {
        openFeedback();
    }

    // 打开意见反馈页
    private void openFeedback() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        startActivity(intent);
    }
}
