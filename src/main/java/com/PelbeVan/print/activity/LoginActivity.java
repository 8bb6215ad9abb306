package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.service2.UserService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;

import cn.jpush.android.api.JPushInterface;

/**
 * 用户登录: 手机号和密码登录, 成功后保存登录用户并进入主界面; 可跳转注册和找回密码
 */
public class LoginActivity extends TitleBarActivity {
    private static final int REQUEST_REGISTER = 1;
    private EditText phoneEdit, passwordEdit;
    private UserService userService;
    private PrintPreferences userStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitles("用户登录", "USER LOGIN");
        userService = new UserService(context);
        userStore = new PrintPreferences(context);
        phoneEdit = (EditText) findViewById(R.id.phone);
        passwordEdit = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(clickListener);
        findViewById(R.id.register).setOnClickListener(clickListener);
        findViewById(R.id.forgetPassword).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login:
                    login();
                    break;
                case R.id.register: //注册
                    openRegister(0);
                    break;
                case R.id.forgetPassword: //重置密码
                    openRegister(1);
                    break;
            }
        }
    };

    private void openRegister(int startType) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("activityStartType", startType);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    private void login() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        EditText blank = anyBlank(phone) ? phoneEdit : anyBlank(password) ? passwordEdit : null;
        if (blank != null) {
            blank.startAnimation(createShakeAnimationWithDuration(3, 500));
            showLongToast(blank == phoneEdit ? "请输入手机号" : "请输入密码");
            blank.requestFocus();
            return;
        }
        final User user = new User();
        user.setMobilePhone(phone);
        user.setPassword(password);
        hideKeyboard(this);
        if (!networkUtil.isNetworkConnected(context)) return;
        showProgress("正在登录,请稍后...", false);
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = userService.login(user);
                activityHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onHandlerMessage(Message msg) {
        ResultDesc result = (ResultDesc) msg.obj;
        dismissProgress();
        if (result.isSuccess()) {
            User user = (User) result.getData();
            userStore.setLoginUserInfo(user);
            bindPushAlias(user.getId() + "", context);
            startActivity(new Intent(context, MainActivity.class));
            finish();
        } else {
            showLongToast(result.getDesc());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册或重置密码后带回手机号和密码
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            User user = (User) data.getSerializableExtra("User");
            phoneEdit.setText(user.getMobilePhone());
            passwordEdit.setText(user.getPassword());
        }
    }

    /**
     * 以用户 ID 作为推送别名, 订单推送按别名送达
     */
    public static void bindPushAlias(String alias, Context context) {
        new PrintPreferences(context).setJpushAlias(alias);
        JPushInterface.setAlias(context, 0, alias);
    }
}
