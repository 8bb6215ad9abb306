/*
 * Changes the nickname and password of a user whose regType is 0. Fields are checked in order:
 * nickname, the old password against the stored copy, then the new password's presence, length and
 * difference from the old, then the confirmation. The first failure shakes that field, toasts and
 * stops. A valid form goes to UserService.updatePassword on a worker thread, and the ResultDesc
 * reaches onHandlerMessage through activityHandler. After success, confirming the dialog clears
 * the stored login and closes the screen.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.UserService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;

public class ChangePasswordActivity extends TitleBarActivity {

    private EditText userIdEdit;
    private EditText nameEdit;
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitButton;

    private User currentUser;

    private UserService userApi;

    private PrintPreferences userStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userStore = new PrintPreferences(context);
        currentUser = userStore.getLoginUserInfo();

        // With no stored login there is no id or password to check, so it goes to LoginActivity
        // and returns before setting the layout.
        if (currentUser == null) {
            showLongToast("登录已失效");
            startActivity(new Intent(context, LoginActivity.class));
            finish();
            return;
        }

        userApi = new UserService(context);

        setContentView(R.layout.activity_change_password);
        bindViews();
        setTitles("修改密码", "CHANGE THE PASSWORD");
    }

    private void bindViews() {
        userIdEdit = (EditText) findViewById(R.id.userId);
        // String concatenation turns the id into text for the field.
        userIdEdit.setText("" + currentUser.getId());

        nameEdit = (EditText) findViewById(R.id.name);
        oldPasswordEdit = (EditText) findViewById(R.id.oldPassword);
        passwordEdit = (EditText) findViewById(R.id.password);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirmPassword);
        submitButton = (TextView) findViewById(R.id.submitRegister);
        submitButton.setOnClickListener(clickListener);

        nameEdit.setText(currentUser.getNickName());
        // The cursor is placed after the prefilled nickname.
        nameEdit.setSelection(nameEdit.length());

        // Any regType other than 0 disables submit; the toast is posted through activityHandler
        // with a 250 ms delay.
        if (currentUser.getRegType() != 0) {
            submitButton.setEnabled(false);
            activityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLongToast("第三方帐号登录无需修改密码");
                }
            }, 250);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submitRegister:
                    submitPasswordChange();
                    break;
            }
        }
    };

    /**
     * 提交修改密码
     */
    private void submitPasswordChange() {
        String nickName = nameEdit.getText().toString();
        if (anyBlank(nickName)) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            nameEdit.startAnimation(animation);
            showLongToast("请输入昵称");
            nameEdit.requestFocus();
            return;
        }

        String oldPassword = oldPasswordEdit.getText().toString();
        if (anyBlank(oldPassword)) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            oldPasswordEdit.startAnimation(animation);
            showLongToast("请输入旧密码");
            oldPasswordEdit.requestFocus();
            return;
        }

        // The old password is compared with the copy kept in PrintPreferences before any request
        // is sent.
        if (!oldPassword.equals(currentUser.getPassword())) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            oldPasswordEdit.startAnimation(animation);
            showLongToast("旧密码错误");
            oldPasswordEdit.requestFocus();
            return;
        }

        String password = passwordEdit.getText().toString();
        if (anyBlank(password)) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            showLongToast("请输入新密码");
            passwordEdit.requestFocus();
            return;
        }

        // Only a minimum length of 6 is enforced: "abc12" with 5 characters fails, and "abc123"
        // passes.
        if (password.length() < 6) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            showLongToast("新密码过于简单, 请设置6-16位");
            passwordEdit.requestFocus();
            return;
        }

        if (oldPassword.equals(password)) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            showLongToast("新密码与旧密码过于相似");
            passwordEdit.requestFocus();
            return;
        }

        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (anyBlank(confirmPassword)) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            confirmPasswordEdit.startAnimation(animation);
            showLongToast("请确定密码");
            confirmPasswordEdit.requestFocus();
            return;
        }

        // Both fields shake when they differ, and focus is not moved.
        if (!password.equals(confirmPassword)) {
            Animation animation = TitleBarActivity.createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            confirmPasswordEdit.startAnimation(animation);
            showLongToast("新密码不一致");
            return;
        }

        // A fresh User carries only the id, the phone, the new nickname, the old password in
        // password and the new one in newPassword.
        User user = new User();
        user.setId(currentUser.getId());
        user.setMobilePhone(currentUser.getMobilePhone());
        user.setNickName(nickName);
        user.setPassword(oldPassword);
        user.setNewPassword(password);

        hideKeyboard(this);
        // With no connection it returns after the keyboard is hidden, before any progress dialog
        // or request.
        if (!networkUtil.isNetworkConnected(context)) return;
        showProgress("正在提交数据,请稍后...", false);
        sendChangeRequest(user);
    }

    /**
     * 发送修改密码请求.
     */
    private void sendChangeRequest(final User user){
        // updatePassword returns its ResultDesc directly, so it is called on a new thread; the
        // result goes back as Message.obj to onHandlerMessage on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                ResultDesc rd = userApi.updatePassword(user);
                Message msg = Message.obtain();
                msg.obj = rd;
                activityHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Every message reaching here is treated as the ResultDesc from sendChangeRequest.
        ResultDesc rd = (ResultDesc) msg.obj;
        dismissProgress();
        if (rd.isSuccess()) {
            // Tag 0 is used; this dialog's button leads to dialogPositiveClick below.
            showOptionsAlert(0, R.drawable.ic_success, "修改成功", "你的密码已修改, 请重新登录", R.string.define);
        } else {
            showLongToast(rd.getDesc());
        }
    }

    @Override
    public void dialogPositiveClick(int tag) {
        //清除本地缓存密码
        User user = userStore.getLoginUserInfo();
        // The stored password is blanked and saved, and then the stored login is set to null, so
        // the next start needs a fresh login.
        user.setPassword("");
        userStore.setLoginUserInfo(user);
        userStore.setLoginUserInfo(null);
        finish();
    }
}
