/*
 * Runs the sign-up screen: the user enters a mobile number, requests a verification code, then
 * enters the code and a password twice. A successful registration logs in with the same
 * credentials and closes the screen. A text watcher on the mobile field, the shared codeSending
 * flag and the CountDown timer decide together when the send-code button is enabled. In every
 * UserBiz callback here, a positive errorNo from onError is handled as success. onSend carries a
 * message that is passed to T.showShortToast, and onDestroy cancels the timer.
 */
package com.mirazo.trainticket.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.L;
import com.mirazo.utils.SystemUtils;
import com.mirazo.utils.T;

import java.util.Map;

/**
 * 新用户注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private Button registerButton;
    TextView sendCodeButton;
    ProgressBar loadingBar;

    private UserBiz userBiz;

    /**
     * Runs for 60 seconds once a code has been sent. It is created in initData and cancelled in
     * onDestroy.
     */
    CountDown countDown;
    /**
     * True from a successful code request until CountDown.onFinish. The mobile watcher reads it,
     * so editing the number cannot re-enable the button mid-countdown.
     */
    boolean codeSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_change_activity);
        // Order matters: initData attaches the watcher to mobileInput and may call setText on it,
        // so the views must be found first.
        initViews();
        initData();
    }

    private void initViews() {
        setHeadBar("注册", null, -1, null);

        mobileInput = (EditText) findViewById(R.id.id_mobile);
        sendCodeButton = (TextView) findViewById(R.id.id_send_code);
        verifyCodeInput = (EditText) findViewById(R.id.id_vertify_code);

        passwordInput = (EditText) findViewById(R.id.id_password);
        passwordAgainInput = (EditText) findViewById(R.id.id_password_again);
        registerButton = (Button) findViewById(R.id.id_register);

        loadingBar = (ProgressBar) findViewById(R.id.id_loading);

        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void initData() {
        // The watcher is added before the stored mobile is prefilled. That setText then fires
        // onTextChanged, which enables the send button when the stored number is valid.
        addMobileWatcher();
        userBiz = new UserBiz(getApplicationContext());
        Map<String, String> userMap = userBiz.getUserInfo();
        if (!TextUtils.isEmpty(userMap.get("mobile")))
            mobileInput.setText(userMap.get("mobile"));

        // 60000 ms in total with a tick every 1000 ms, so onTick is called about once per second
        // until onFinish.
        countDown = new CountDown(60 * 1000, 1000);
    }

    private void addMobileWatcher() {
        mobileInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The button is enabled only while the text passes isMobileNumber and no countdown
                // runs. Any edit that makes the number invalid disables it again.
                if (SystemUtils.isMobileNumber(text.toString()) && !codeSending)
                    sendCodeButton.setEnabled(true);
                else
                    sendCodeButton.setEnabled(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) { }
        });
    }

    private void sendCode() {
        loadingBar.setVisibility(View.VISIBLE);
        // The "register" argument is passed to sendVerifyCode along with the typed mobile.
        userBiz.sendVerifyCode(mobileInput.getText().toString(), "register", new OnRequestSendListener() {

            @Override
            public void onError(int errorNo, String errorMsg) {
                loadingBar.setVisibility(View.GONE);
                // Success disables the button and sets codeSending before starting the timer.
                // Otherwise errorMsg is shown, or a fixed fallback string when it is null or
                // empty.
                if (errorNo > 0) {
                    sendCodeButton.setEnabled(false);
                    codeSending = true;
                    countDown.start();
                } else {
                    T.showShortToast(RegisterActivity.this,
                            TextUtils.isEmpty(errorMsg)?"未知错误":errorMsg);
                }
            }

            @Override
            public void onSend(Context context, String message) {
                // This path hides the spinner and passes the message on, but starts no countdown,
                // so the button stays as the watcher left it.
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(context, message);
            }
        });
    }

    /**
     * The checks run in a fixed order: mobile, six-digit code, password length of at least 6, then
     * a matching confirmation. The first failure chooses the message and stops. For example, a
     * five-character password such as "abcde" fails the length check and gets the message at 160,
     * even though a password was typed.
     */
    private void register() {
        if (SystemUtils.isMobileNumber(mobileInput.getText().toString())) {
            // These are final so the anonymous callback can capture them and reuse them for login.
            final String mobile = mobileInput.getText().toString();
            if (SystemUtils.isSixDigitCode(verifyCodeInput.getText().toString())) {
                final String code = verifyCodeInput.getText().toString();
                if (passwordInput.getText().toString().length() >= 6) {
                    final String password = passwordInput.getText().toString();
                    if (password.equals(passwordAgainInput.getText().toString())) {
                        loadingBar.setVisibility(View.VISIBLE);
                        userBiz.register(mobile, code, "", password, new OnRequestSendListener() {

                            @Override
                            public void onError(int errorNo, String errorMsg) {
                                L.logInfo(errorMsg);
                                // On success the spinner is hidden before login starts, so no
                                // loading indicator shows during the login request.
                                if (errorNo > 0) {
                                    loadingBar.setVisibility(View.GONE);
                                    T.showShortToast(RegisterActivity.this, "注册成功");
                                    login(mobile, password);
                                } else {
                                    // On failure the screen stays open with its inputs intact, so
                                    // the user can retry.
                                    loadingBar.setVisibility(View.GONE);
                                    T.showShortToast(RegisterActivity.this,
                                            TextUtils.isEmpty(errorMsg)?"未知错误":errorMsg);
                                }
                            }

                            @Override
                            public void onSend(Context context, String message) {
                                loadingBar.setVisibility(View.GONE);
                                T.showShortToast(context, message);
                            }
                        });
                    } else {
                        T.showShortToast(this, "两次密码不一致");
                    }
                } else {
                    T.showShortToast(this, "请填写密码");
                }
            } else {
                T.showShortToast(this, "请填写正确的验证码");
            }
        } else {
            T.showShortToast(this, "请填写正确的手机号");
        }
    }

    /**
     * The screen closes whether login succeeds or not. Only success broadcasts "com.mirazo.login" and
     * returns RESULT_OK, so the caller can tell whether the user is now signed in.
     */
    final void login(String mobile, String password) {
        userBiz.login(mobile, password, new OnLoginListener() {

            @Override
            public void onLoginSuccess(User user) {
                sendBroadcast(new Intent("com.mirazo.login"));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoginResult(int errorNo, String errorMsg) {
                finish();
                // The two failure paths call startBackAnimation after finish; the success path at
                // 181 does not.
                startBackAnimation();
            }

            @Override
            public void onLoginError(Context context, String message) {
                T.showShortToast(context, message);
                finish();
                startBackAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initViews send clicks here.
        switch (v.getId()) {
            case R.id.id_send_code:
                sendCode();
                break;
            case R.id.id_register:
                register();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick or onFinish calls from touching the views of a destroyed
        // activity.
        countDown.cancel();
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so it can reach sendCodeButton, codeSending and getResources of
     * the enclosing activity.
     */
    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds are truncated. For example, 42700 ms left shows "42" in red, followed by
            // the retry text.
            sendCodeButton.setText(Html.fromHtml("<font color=\"#BC0000\">" + (millisUntilFinished / 1000) + "</font>秒后重新获取"));
        }

        @Override
        public void onFinish() {
            // Re-enables the button without rechecking the current mobile text. The watcher only
            // rechecks on the next edit.
            codeSending = false;
            sendCodeButton.setText(getResources().getString(R.string.send_code));
            sendCodeButton.setEnabled(true);
        }
    }
}
