/*
 * Drives one screen for either creating an account or resetting a password, chosen once in
 * onCreate from an int extra and kept in startType. Clicks route through clickListener. The code
 * button checks the phone number and has a background thread ask UserService to send a code.
 * Submit checks every field in a fixed order and hands a User to a register or reset thread. Each
 * worker posts its ResultDesc to activityHandler under an MSG_ code, and onHandlerMessage routes
 * it to a result handler. Granting SMS permission registers SmsReceiver so an incoming text can
 * fill the code field, and onDestroy unregisters it.
 */
package com.PelbeVan.print.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.TitleBarActivity;
import com.PelbeVan.print.bean.MySMS;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.reciver.SmsReceiver;
import com.PelbeVan.print.service2.UserService;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.permission.PermissionHelper;

import java.util.List;

//用户的注册/重置密码页面
//重置密码和注册操作
public class RegisterActivity extends TitleBarActivity implements
        PermissionHelper.PermissionCallbacks {
    /**
     * nameEdit holds the nickname, which is only checked in register mode; applyStartType hides it
     * for reset.
     */
    private EditText nameEdit;
    private EditText phoneEdit, verificationCodeEdit;
    private EditText countryEdit;
    private EditText passwordEdit, confirmPasswordEdit;
    private RelativeLayout areaLayout;

    private TextView verificationCodeButton;
    private TextView submitButton;
    private TextView countDownView;
    /**
     * The two modes: onCreate copies the caller's activityStartType extra into startType, so a
     * caller passes 0 to register or 1 to reset.
     */
    private final int TYPE_REGISTER = 0, TYPE_RESET = 1;
    private int startType = TYPE_REGISTER;
    private UserService userService;
    // 用于监听短信的广播接收机
    private SmsReceiver smsReceiver;
    /**
     * Stops the receiver being registered twice and tells onDestroy whether there is anything to
     * unregister.
     */
    private boolean receiverRegistered = false;
    //权限数组
    String permissions[] = new String[]{
            Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS};
    private final int REQUEST_SMS_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // A missing extra yields -1, and the activity closes before any view is looked up, so the
        // later methods never run without their views.
        startType = getIntent().getIntExtra("activityStartType", -1);
        if (startType == -1) {
            finish();
            return;
        }
        setTitles("立即注册", "REGISTER NOW");
        // Every worker thread below calls this UserService.
        userService = new UserService(context);
        initViews();
        // Must follow initViews, since reset mode hides views and moves focus using the fields
        // that initViews assigned.
        applyStartType();

    }

    /**
     * 注册短信监听广播
     */
    private void registerSmsReceiver() {
        // One receiver serves every request for a code.
        if (receiverRegistered) return;
        smsReceiver = new SmsReceiver();
        smsReceiver.setListener(smsListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 places this receiver high among the ordered receivers of the SMS
        // broadcast.
        filter.setPriority(1000);
        // From here until onDestroy, incoming texts reach smsListener.
        registerReceiver(smsReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * 申请短信权限
     */
    private void requestSmsPermission() {
        PermissionHelper.with(this)
                .rationale("程序需要获取 “短信” 权限才能自动帮您填写验证码")
                .requestCode(REQUEST_SMS_PERMISSION)
                .permissions(permissions)
                .request();
    }


    /**
     * 初始化布局元素
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.name);
        areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);
        countryEdit = (EditText) findViewById(R.id.country);
        phoneEdit = (EditText) findViewById(R.id.phone);
        verificationCodeEdit = (EditText) findViewById(R.id.verificationCode);

        passwordEdit = (EditText) findViewById(R.id.password);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirmPassword);

        verificationCodeButton = (TextView) findViewById(R.id.getVerificationCode);
        // Both buttons share clickListener, which dispatches on the view id.
        verificationCodeButton.setOnClickListener(clickListener);
        submitButton = (TextView) findViewById(R.id.submitRegister);
        submitButton.setOnClickListener(clickListener);
        countDownView = (TextView) findViewById(R.id.countDownTimerView);

    }

    /**
     * 根据不同的启动类型修改界面
     */
    private void applyStartType() {
        switch (startType) {
            case TYPE_REGISTER:
                break;
            // Reset mode shows only the phone, code and password fields: the area row and nickname
            // are hidden and focus goes to the phone field.
            case TYPE_RESET:
                setTitles("密码重置", "RESET THE PASSWORD");
                areaLayout.setVisibility(View.GONE);
                nameEdit.setVisibility(View.GONE);
                phoneEdit.requestFocus();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        // The permission request is sent before the phone check, so it happens even when the
        // number is rejected; a grant leads to registerSmsReceiver via onPermissionsGranted.
        requestSmsPermission();
        if (!validatePhone()) return;
        // The progress dialog stays up until handleCodeResult dismisses it.
        showProgress("正在获取验证码, 请稍后...", false);
        new Thread() {
            @Override
            public void run() {
                User user = new User();
                user.setMobilePhone(phoneEdit.getText().toString());
                user.setCountry(countryEdit.getText().toString());
                //如果是重置密码则设置类型为1
                if (startType == TYPE_RESET) {
                    user.setCodeType(1);
                }
                // Blocking network call, hence the worker thread; its result travels back inside
                // the Message instead of touching views here.
                ResultDesc resultDesc = userService.sendAuthCode(user);
                Message message = Message.obtain();
                message.obj = resultDesc;
                message.what = MSG_SEND_CODE;
                activityHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 验证手机号码
     */
    private boolean validatePhone() {
        String phone = phoneEdit.getText().toString();
        if (anyBlank(phone)) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            phoneEdit.startAnimation(animation);
            showLongToast("请输入手机号");
            return false;
        } else if (!phone.matches("^1\\d{10}$")) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            phoneEdit.startAnimation(animation);
            showLongToast("请输入正确的手机号");
            phoneEdit.requestFocus();
            // Puts the cursor at the end of the number so the user can correct it.
            phoneEdit.setSelection(phoneEdit.length());
            return false;
        }
        return true;
    }

    /**
     * 提交注册信息
     */
    private void submitRegistration() {
        String nickName = nameEdit.getText().toString();
        // The nickname is only required when registering, because reset mode hides that field.
        if (startType == TYPE_REGISTER) {
            if (anyBlank(nickName)) {
                Animation animation = createShakeAnimationWithDuration(3, 500);
                nameEdit.startAnimation(animation);
                showLongToast("请输入昵称");
                nameEdit.requestFocus();
                return;
            }
        }
        // Checks run in screen order and stop at the first failure, each shaking the offending
        // field and showing a toast.
        if (!validatePhone()) return;

        String verificationCode = verificationCodeEdit.getText().toString();
        if (anyBlank(verificationCode)) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            verificationCodeEdit.startAnimation(animation);
            showLongToast("请输入验证码");
            verificationCodeEdit.requestFocus();
            return;
        }

        String password = passwordEdit.getText().toString();
        if (anyBlank(password)) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            showLongToast("请输入密码");
            passwordEdit.requestFocus();
            return;
        } else if (password.length() < 6) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            showLongToast("密码过于简单, 请设置6-16位");
            passwordEdit.requestFocus();
            return;
        }

        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (anyBlank(confirmPassword)) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            confirmPasswordEdit.startAnimation(animation);
            showLongToast("请确定密码");
            confirmPasswordEdit.requestFocus();
            return;
        } else if (!password.equals(confirmPassword)) {
            Animation animation = createShakeAnimationWithDuration(3, 500);
            passwordEdit.startAnimation(animation);
            confirmPasswordEdit.startAnimation(animation);
            showLongToast("密码不一致");
            return;
        }
        // nickName is set even in reset mode, where it is whatever the hidden field holds.
        User user = new User();
        user.setMobilePhone(phoneEdit.getText().toString());
        user.setNickName(nickName);
        user.setPassword(password);
        user.setVerificationCode(verificationCode);
        user.setCountry(countryEdit.getText().toString());
        hideKeyboard(this);
        // Without a network the method returns with no progress dialog and no request; the
        // keyboard is already hidden by then.
        if (!app.isNetworkAvailable(context))
            return;
        // The mode picks both the progress text and which worker thread runs; each worker reports
        // back under its own MSG_ code.
        switch (startType) {
            case TYPE_REGISTER:
                showProgress("正在注册,请稍后...", false);
                registerUser(user);
                break;
            case TYPE_RESET:
                showProgress("正在提交数据,请稍后...", false);
                resetPassword(user);
                break;
        }
    }

    //注册用户
    private void registerUser(final User user) {
        new Thread() {
            @Override
            public void run() {
                ResultDesc resultDesc = userService.registerUser(user);
                Message message = Message.obtain();
                message.obj = resultDesc;
                message.what = MSG_REGISTER;
                activityHandler.sendMessage(message);
            }
        }.start();
    }

    //重置密码
    private void resetPassword(final User user) {
        new Thread() {
            public void run() {
                // The reset request goes through UserService.findPassword and reports under
                // MSG_RESET.
                ResultDesc resultDesc = userService.findPassword(user);
                Message message = Message.obtain();
                message.obj = resultDesc;
                message.what = MSG_RESET;
                activityHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Message codes shared by the worker threads and onHandlerMessage; they must stay distinct.
     */
    private final int MSG_SEND_CODE = 1,
            MSG_REGISTER = 2, MSG_RESET = 3;

    @Override
    public void onHandlerMessage(Message msg) {
        // Each branch casts obj to ResultDesc, which every worker in this class stores there.
        switch (msg.what) {
            case MSG_SEND_CODE:
                handleCodeResult((ResultDesc) msg.obj);
                break;
            case MSG_REGISTER:
                handleRegisterResult((ResultDesc) msg.obj);
                break;
            case MSG_RESET:
                handleResetResult((ResultDesc) msg.obj);
                break;
            default:
                break;
        }
    }

    // 处理验证码发送结果
    private boolean codeSent = false;

    /**
     * Success sets codeSent, which makes onBackPressed ask before leaving, and starts a 60-second
     * countdown that disables the code button. On failure the server's description is shown and
     * the button stays usable.
     */
    private void handleCodeResult(ResultDesc resultDesc) {
        dismissProgress();
        if (resultDesc.isSuccess()) {
            codeSent = true;
            showLongToast("验证码已发送!");
            new VerificationCountDown().start();
        } else {
            showLongToast(resultDesc.getDesc());
        }
    }

    /**
     * Dialog ids passed to showOptionsAlert and handed back to the click callbacks; DIALOG_ALERT
     * is the leave-page prompt from onBackPressed.
     */
    private final int DIALOG_SUCCESS = 1,
            DIALOG_ALERT = 2, DIALOG_CONFIRM = 3;

    // 处理注册结果
    private void handleRegisterResult(ResultDesc resultDesc) {
        dismissProgress();
        if (resultDesc.isSuccess()) {
            // The returned User is kept so that returnRegisteredUser can hand it to the caller
            // once the dialog is confirmed.
            registeredUser = (User) resultDesc.getData();
            showOptionsAlert(DIALOG_SUCCESS, R.drawable.ic_success, "注册成功",
                    "恭喜你，注册成功", R.string.go_login);
        } else {
            showLongToast(resultDesc.getDesc());
        }
    }

    // 处理重置密码结果
    private void handleResetResult(ResultDesc resultDesc) {
        dismissProgress();
        if (resultDesc.isSuccess()) {
            // Reset also keeps the returned data as the result user, under a different dialog id
            // that leads to the same return path.
            registeredUser = (User) resultDesc.getData();
            showOptionsAlert(DIALOG_CONFIRM, R.drawable.ic_success, "提示",
                    "密码已重置,请记住新密码", R.string.go_login);
        } else {
            showLongToast(resultDesc.getDesc());
        }
    }

    @Override
    public void dialogPositiveClick(int id) {
        // DIALOG_ALERT has no case here, so its positive button, the wait choice, leaves the user
        // on this screen.
        switch (id) {
            case DIALOG_SUCCESS:
            case DIALOG_CONFIRM:
                returnRegisteredUser();
                break;
        }
    }

    /**
     * Stays null until a register or reset succeeds.
     */
    private User registeredUser = null;

    /**
     * The caller receives RESULT_OK with the User extra; the other exits call finish without
     * setResult, so they report a canceled result.
     */
    private void returnRegisteredUser() {
        Intent data = new Intent();
        data.putExtra("User", registeredUser);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void dialogNeutralClick(int id) {
        // Every dialog's neutral button closes the screen, whatever its id.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation once a code has been sent or when allNotBlank holds for
        // all five text fields; otherwise the screen closes at once.
        if (codeSent || allNotBlank(nameEdit.getText().toString(), phoneEdit
                .getText().toString(), verificationCodeEdit.getText()
                .toString(), passwordEdit.getText().toString(),
                confirmPasswordEdit.getText().toString())) {
            showOptionsAlert(DIALOG_ALERT, R.drawable.ic_alert, "提示", "操作未完成, 是否再等等?",
                    R.string.wait, R.string.can_not_wait);
        } else {
            finish();
        }
    }

    /**
     * Disables the code button for the countdown and shows the remaining seconds in countDownView.
     */
    private class VerificationCountDown extends CountDownTimer {

        public VerificationCountDown() {
            // Sixty seconds in one-second ticks; the UI setup happens only in this constructor,
            // not in the two-argument one.
            super(60 * 1000, 1000);
            verificationCodeButton.setEnabled(false);
            countDownView.setVisibility(View.VISIBLE);
            verificationCodeEdit.requestFocus();
        }

        public VerificationCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countDownView.setVisibility(View.GONE);
            verificationCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds: with 59400 ms left the view shows 59.
            countDownView.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * 短信接收监听器
     */
    private SmsReceiver.SmsListener smsListener = new SmsReceiver.SmsListener() {

        @Override
        public void onSmsReceived(MySMS sms) {
            try {
                // Only texts that start with the expected prefix and mention a code are used; the
                // six characters at indexes 17 to 22 are copied into the code field.
                String content = sms.getContent();
                if (content.startsWith("【示例科技】") && content.contains("验证码")) {
                    // A message shorter than 23 chars makes substring throw, and the catch below
                    // only prints the exception.
                    String code = content.substring(17, 23);
                    verificationCodeEdit.setText(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // Back goes through onBackPressed so that the leave prompt applies.
                    onBackPressed();
                    break;
                case R.id.getVerificationCode:
                    // 获取验证码
                    requestVerificationCode();
                    break;
                case R.id.submitRegister:
                    // 提交数据
                    submitRegistration();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag avoids unregistering a receiver that was never registered; any exception from
        // unregisterReceiver is ignored.
        if (receiverRegistered) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper dispatches to onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // The first grant registers the receiver and sets the flag.
        registerSmsReceiver();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // When showSettingsDialog returns false, the permission is requested again right away.
        if (!PermissionHelper.showSettingsDialog(this, "程序需要获取 “短信” 权限，拒绝授权程序将无法自动帮您填写验证码！。", R.string.gotoSettings, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }, list)) {
            requestSmsPermission();
        }
    }
}
