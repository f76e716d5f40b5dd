/*
 * Runs the sign-in screen: it checks that mobile and password are filled, shows a loading bar and
 * hands both to UserBiz.login, with the activity itself as OnLoginListener. Each of the three
 * listener methods hides the bar and shows a toast. On success it also broadcasts a login action
 * and asks PassengerBiz for the user's passengers. The register and forgot-password links open
 * other screens. The register screen is started for a result, so a successful registration also
 * closes this one. The mobile field is prefilled from stored user info.
 */
package com.mirazo.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.utils.T;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnLoginListener {
    private EditText mobileInput;
    private EditText passwordInput;
    ImageButton mobileClearButton;
    ImageButton passwordClearButton;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswdText;
    private ProgressBar loadingBar;

    private UserBiz userManager;

    /**
     * Request code that onActivityResult matches to recognise the return from RegisterActivity.
     */
    private static final int REQUEST_REGISTER = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initViews();
        initData();
    }

    private void initViews() {
        setHeadBar("登录", null, -1, null);
        mobileInput = (EditText) findViewById(R.id.id_mobile);
        passwordInput = (EditText) findViewById(R.id.id_password);
        mobileClearButton = (ImageButton) findViewById(R.id.id_mobile_clear);
        passwordClearButton = (ImageButton) findViewById(R.id.id_passwd_clear);
        loginButton = (Button) findViewById(R.id.id_login);
        registerText = (TextView) findViewById(R.id.id_register);
        forgetPasswdText = (TextView) findViewById(R.id.id_forget_passwd);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);

        mobileClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswdText.setOnClickListener(this);
    }

    private void initData() {
        mobileInput.addTextChangedListener(new LoginMobileWatcher(this));
        passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
        userManager = new UserBiz(getApplicationContext());
        // Only a non-empty stored mobile is copied in; otherwise the field keeps its layout
        // default.
        if(!TextUtils.isEmpty(userManager.getUserInfo().get("mobile"))) {
            mobileInput.setText(userManager.getUserInfo().get("mobile"));
        }
    }

    private void login() {
        String mobile = mobileInput.getText().toString();
        String passwd = passwordInput.getText().toString();

        // Mobile is checked before password, so only the first missing value is reported per tap
        // and no request is sent.
        if(TextUtils.isEmpty(mobile)) {
            T.showShortToast(LoginActivity.this, getString(R.string.phone_num_empty));
        }else if(TextUtils.isEmpty(passwd)) {
            T.showShortToast(LoginActivity.this, getString(R.string.password_empty));
        }else {
            // Shown before the request; every OnLoginListener callback below hides it again.
            loadingBar.setVisibility(View.VISIBLE);
            userManager.login(mobileInput.getText().toString(),
                    passwordInput.getText().toString(),
                    this);
        }
    }

    @Override
    public void onLoginSuccess(User result) {
        loadingBar.setVisibility(View.GONE);
        T.showShortToast(LoginActivity.this, "登录成功");
        // Broadcasts the "com.mirazo.login" action so other parts of the app that listen for it can
        // react to the sign-in.
        sendBroadcast(new Intent("com.mirazo.login"));

        // A fresh UserBiz reads the stored user id at this point. The passenger query runs with
        // the true flag, and its result goes to LoginPassengerCallback, which is given this
        // activity.
        new PassengerBiz(getApplicationContext()).queryPassengers(
                new UserBiz(getApplicationContext()).getUserInfo().get("userid"),
                true, new LoginPassengerCallback(this));
    }

    @Override
    public void onLoginResult(int statusCode, String message) {
        loadingBar.setVisibility(View.GONE);
        // A server message is shown as-is; an empty or null one falls back to a fixed generic
        // text.
        T.showShortToast(LoginActivity.this, TextUtils.isEmpty(message) ? "未知错误" : message);
    }

    @Override
    public void onLoginError(Context context, String error) {
        loadingBar.setVisibility(View.GONE);
        // Unlike onLoginResult, the error string is shown without any fallback.
        T.showShortToast(LoginActivity.this, error);
    }

    private void navigateTo(Class<?> clazz) {
        final Intent intent = new Intent(LoginActivity.this, clazz);
        // Only the register screen is started for a result; every other target is started plainly.
        // Both paths then play the shared transition animation.
        if(clazz == RegisterActivity.class) {
            startActivityForResult(intent, REQUEST_REGISTER);
        }else {
            startActivity(intent);
        }
        startJumpAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_login:
                login();
                break;
            case R.id.id_mobile_clear:
                mobileInput.setText("");
                break;
            case R.id.id_passwd_clear:
                passwordInput.setText("");
                break;
            case R.id.id_register:
                navigateTo(RegisterActivity.class);
                break;
            case R.id.id_forget_passwd:
                navigateTo(ForgetPasswdActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from registration finishes the login screen. Any other result code, or any
        // other request code, leaves it open.
        if(requestCode == REQUEST_REGISTER) {
            if(resultCode == RESULT_OK) {
                LoginActivity.this.finish();
            }
        }
    }
}
