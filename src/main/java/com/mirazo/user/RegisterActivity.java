/*
 * Runs sign-up: a code is sent to the typed mobile, then the mobile, code and password pair are
 * validated in turn and passed to UserBiz.register. RegisterCallback receives the mobile and
 * password. loginAfterRegister signs in with a given pair through RegisterLoginListener. A
 * ResendCodeTimer owned by the activity rewrites the send-code label each second; at the end it
 * re-enables the label and clears the sending flag, and onDestroy cancels it. The mobile field is
 * prefilled from stored user info.
 */
package com.mirazo.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.SystemUtils;
import com.mirazo.utils.T;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileInput;
    TextView sendCodeText;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private Button registerButton;

    ProgressBar loadingBar;

    private UserBiz userManager;

    ResendCodeTimer resendTimer;
    /**
     * Reset to false by ResendCodeTimer.onFinish.
     */
    boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_change_activity);
        initViews();
        initData();
    }

    private void initViews() {
        setHeadBar("注册", null, -1, null);
        mobileInput = (EditText) findViewById(R.id.id_mobile);
        sendCodeText = (TextView) findViewById(R.id.id_send_code);
        codeInput = (EditText) findViewById(R.id.id_vertify_code);
        passwordInput = (EditText) findViewById(R.id.id_password);
        passwordAgainInput = (EditText) findViewById(R.id.id_password_again);
        registerButton = (Button) findViewById(R.id.id_register);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);

        sendCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    private void initData() {
        addWatchers();
        userManager = new UserBiz(getApplicationContext());
        if(!TextUtils.isEmpty(userManager.getUserInfo().get("mobile"))) {
            mobileInput.setText(userManager.getUserInfo().get("mobile"));
        }

        // Sixty seconds in one-second steps; start is not called in this class.
        resendTimer = new RegisterActivity.ResendCodeTimer(60 * 1000, 1000);
    }

    private void addWatchers() {
        // Only the mobile field gets a watcher; the code and password fields have none.
        mobileInput.addTextChangedListener(new RegisterMobileWatcher(this));
    }

    private void sendCode() {
        // The bar is shown before the request. The number is sent unchecked, with the "register"
        // purpose, and the reply goes to RegisterCodeSendCallback.
        loadingBar.setVisibility(View.VISIBLE);
        userManager.sendVerifyCode(mobileInput.getText().toString(),
                "register", new RegisterCodeSendCallback(this));
    }

    private void register() {
        String mobile;
        String code;
        String password;
        // Checks run from mobile to code to password length to repeat, and only the first
        // failure's toast is shown. Nothing is sent unless all four pass.
        if(SystemUtils.isMobileNumber(mobileInput.getText().toString())) {
            mobile = mobileInput.getText().toString();

            if (SystemUtils.isSixDigitCode(codeInput.getText().toString())) {
                code = codeInput.getText().toString();

                // Needs at least six characters; a five-character password such as "12345" gets
                // the same toast as an empty one.
                if (passwordInput.getText().toString().length() >= 6) {
                    password = passwordInput.getText().toString();

                    if (password.equals(passwordAgainInput.getText().toString())) {
                        loadingBar.setVisibility(View.VISIBLE);
                        // The third argument is passed as an empty string.
                        userManager.register(mobile,
                                code,
                                "",
                                password,
                                new RegisterCallback(this, mobile, password));
                    } else {
                        T.showShortToast(RegisterActivity.this, "两次密码不一致");
                    }
                } else {
                    T.showShortToast(RegisterActivity.this, "请填写密码");
                }
            } else {
                T.showShortToast(RegisterActivity.this, "请填写正确的验证码");
            }
        }else {
            T.showShortToast(RegisterActivity.this, "请填写正确的手机号");
        }
    }

    void loginAfterRegister(String mobile, String password) {
        userManager.login(mobile, password, new RegisterLoginListener(this));
    }

    @Override
    public void onClick(View v) {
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
        // Stops pending ticks once the activity is destroyed.
        resendTimer.cancel();
        super.onDestroy();
    }

    class ResendCodeTimer extends CountDownTimer {
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division: 42700 ms left is shown as 42.
            sendCodeText.setText(Html.fromHtml("<font color=\"#BC0000\">" + millisUntilFinished / 1000 + "</font>秒后重新获取"));
        }

        @Override
        public void onFinish() {
            // Clearing the flag and re-enabling the label together make the send-code text usable
            // again.
            sending = false;
            sendCodeText.setText(getResources().getString(R.string.send_code));
            sendCodeText.setEnabled(true);
        }
    }
}
