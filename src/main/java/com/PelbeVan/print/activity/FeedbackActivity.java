/*
 * Runs a feedback chat screen: the user types text or picks one image, sends it through
 * QuestionService, and sees the thread in a RecyclerView backed by ChatAdapter. Every request is
 * built by buildQuestionMessage from the logged-in user in PrintPreferences, the current input
 * text and the stored question id. A successful list load writes the returned question id back, so
 * later submissions and reloads carry it. The list reloads 250 ms after each resume, on
 * swipe-to-refresh, after each successful submission and on every matching broadcast while the
 * screen is resumed. An image is sent in two steps on a pool thread: upload the file, then commit
 * a message holding the server path.
 */
package com.PelbeVan.print.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.ChatAdapter;
import com.PelbeVan.print.adapter.ClickViewHolder;
import com.PelbeVan.print.bean.QuestionMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.QuestionService;
import com.PelbeVan.print.util.DividerItemDecoration;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ScanActivity;
import com.mivonia.base.data.ThreadPoolManager;
import com.mivonia.base.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

// 意见反馈
public class FeedbackActivity extends ScanActivity implements PermissionHelper.PermissionCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_feedback);
        actionBar.setTitle("意见反馈");
        questionService = new QuestionService(context, activityHandler);
        userManager = new PrintPreferences(context);
        initViews();
    }

    private void initViews() {
        contentInput = findViewById(R.id.content);
        // The watcher uses sendButton, which is assigned further down; this works because
        // afterTextChanged only runs on edits made after initViews returns.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so whitespace-only input never enables sending: "a"
                // or "  a " keeps the button disabled, "ab" enables it.
                int length = s.toString().trim().length();
                sendButton.setEnabled(length > 1);
            }
        });
        photoButton = findViewById(R.id.photo);
        photoButton.setOnClickListener(clickListener);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(clickListener);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Starts with no messages; loadQuestionList fills the list through setMessages.
        adapter = new ChatAdapter(context, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, 10, 0));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ClickViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                QuestionMessage message = adapter.getMessage(position);
                // Items with content type 2 do nothing on click. Others have their question
                // content passed as the image path to the viewer; image submissions here are type
                // 1 with the server path as content.
                if (message.getContent_type() == 2) {
                    return;
                }
                Intent intent = new Intent(context, StandardImageViewActivity.class);
                intent.putExtra("imagePath", message.getQuestion_content());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner and load start 250 ms after resume; both loadQuestionList callbacks turn the
        // spinner off again.
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadQuestionList();
            }
        }, 250L);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.PelbeVan.print.message");
        // Registered on each resume and unregistered in onPause, so broadcasts trigger a reload
        // only while this screen is in the foreground.
        context.registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onImagesSelected(ArrayList<String> selectedImagePaths) {
        // Stored before the empty check so the next pickImages call at the photo button receives
        // this latest selection as its starting list.
        this.selectedImagePaths = selectedImagePaths;
        if (selectedImagePaths == null || selectedImagePaths.isEmpty()) {
            return;
        }
        // Dismissed either below on upload failure or by the callbacks in submitQuestion.
        showProgress("正在提交数据, 请稍后...", false);
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Only the first path is uploaded, in line with MAX_UPLOAD_COUNT of 1.
                    final ResultDesc result = questionService.uploadQuestionFiles(FeedbackActivity.this.selectedImagePaths.get(0), buildQuestionMessage());
                    if (result.isSuccess()) {
                        @SuppressWarnings("unchecked")
                        List<String> serverFilePaths = (List<String>) result.getData();
                        // A fresh message is built so the typed text is replaced by the server
                        // path and the type set to 1.
                        QuestionMessage message = buildQuestionMessage();
                        message.setContent_type(1);
                        message.setQuestion_content(serverFilePaths.get(0));
                        submitQuestion(message);
                    } else {
                        // Posted through activityHandler rather than touching the dialog and toast
                        // directly from the pool thread.
                        activityHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                showLongToast(result.getDesc());
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions raised while handing the task to the pool; anything thrown
            // inside run() is not caught here.
            e.printStackTrace();
        }
    }

    /**
     * Each call reads the current state, so a message built now reflects the latest input and
     * question id. The text is sent untrimmed, and the question id is null after a "201" list
     * failure clears it.
     */
    private QuestionMessage buildQuestionMessage() {
        User user = userManager.getLoginUserInfo();
        String userName = user.getNickName();
        // Concatenation turns the numeric id into a string, e.g. 42 becomes "42".
        String userId = user.getId() + "";
        String question = contentInput.getText().toString();
        QuestionMessage message = new QuestionMessage();
        message.setQuestion_user_id(userId);
        message.setQuestion_content(question);
        message.setUser_name(userName);
        String questionId = userManager.getQuestionId();
        message.setQuestion_id(questionId);
        return message;
    }

    private void submitQuestion(QuestionMessage questionMessage) {
        // A null argument means a text submission from the send button, which shows its own
        // progress. The image path passes a ready message and has already shown progress.
        if (questionMessage == null) {
            questionMessage = buildQuestionMessage();
            showProgress("正在提交数据, 请稍后...", false);
        }
        questionService.commitQuestion(questionMessage, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                dismissProgress();
                // Clearing the input fires the watcher with length 0, which disables the send
                // button again.
                clearContentInput();
                loadQuestionList();
            }

            @Override
            public void onFailure(ResultDesc result) {
                dismissProgress();
                showLongToast(result.getDesc());
            }
        });
    }

    private void sendFeedback() {
        submitQuestion(null);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo:// 图像选择
                    pickImages(photoSelectMode, MAX_UPLOAD_COUNT, selectedImagePaths);
                    break;
                case R.id.send:// 发送反馈
                    sendFeedback();
                    break;
            }
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showLongToast("提交失败，获取手机系列号未授权");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionHelper with this activity as the callbacks receiver.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void loadQuestionList() {
        // The request carries the stored question id, so the service can return the thread for it.
        QuestionMessage message = buildQuestionMessage();
        questionService.listQuestions(message, new BaseService.Callback<QuestionMessage>() {
            @Override
            public void onSuccess(QuestionMessage result) {
                List<QuestionMessage> messages = result.getQuestionContentList();
                refreshLayout.setRefreshing(false);
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                // Only the question id of this result is used here. Storing it makes the next
                // buildQuestionMessage continue the same thread.
                currentMessage = result;
                userManager.setQuestionId(currentMessage.getQuestion_id());
                // Passes the item count, one past the last index, to move to the newest entry at
                // the bottom.
                recyclerView.scrollToPosition(adapter.getItemCount());
            }

            @Override
            public void onFailure(ResultDesc result) {
                refreshLayout.setRefreshing(false);
                if ("201".equals(result.getCode())) {
                    // For code "201" the stored id is cleared, so the next request is built with a
                    // null question id.
                    userManager.setQuestionId(null);
                }
                showLongToast(result.getDesc());
            }
        });
    }

    private void clearContentInput() {
        contentInput.setText("");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // 拍照
    private final int photoSelectMode = 1;
    // 最多上传的图片数目
    private final int MAX_UPLOAD_COUNT = 1;
    private ImageButton photoButton;
    private EditText contentInput;
    private Button sendButton;
    /**
     * The last picked paths, given back to the picker as its preselection.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    private PrintPreferences userManager;
    private RecyclerView recyclerView;
    private QuestionService questionService;
    private ChatAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private QuestionMessage currentMessage;

    /**
     * Any broadcast with the message action registered in onResume reloads the thread.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadQuestionList();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        context.unregisterReceiver(messageReceiver);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadQuestionList();
        }
    };
}
