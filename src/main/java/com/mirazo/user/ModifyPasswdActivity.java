/*
 * Lets a signed-in user change the password. initData reads the stored user id and session code;
 * without a code it only warns that login is needed, and both fields stay null. submit checks that
 * the new password is not empty and matches the repeat before calling UserBiz.modifyPasswd,
 * passing the new password on to ModifyPasswdCallback. loginWithNewPassword signs in again with a
 * given mobile and password and reports to ModifyPasswdLoginListener. Each clear button empties
 * its own field.
 */
package com.mirazo.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;

public class ModifyPasswdActivity extends BaseActivity implements View.OnClickListener {
    EditText oldPasswordInput;
    ImageButton oldPasswdClearButton;
    EditText passwordInput;
    ImageButton passwordClearButton;
    EditText passwordAgainInput;
    ImageButton passwordAgainClearButton;

    Button submitButton;

    ProgressBar loadingBar;

    UserBiz userManager;

    /**
     * Set from stored user info only when a session code exists; otherwise both stay null.
     */
    private String userId;
    private String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_passwd_activity);
        initViews();
        initData();
    }

    private void initViews() {
        setHeadBar("修改密码", null, -1, null);

        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        oldPasswordInput = (EditText) findViewById(R.id.id_old_password);
        oldPasswdClearButton = (ImageButton) findViewById(R.id.id_old_passwd_clear);
        passwordInput = (EditText) findViewById(R.id.id_password);
        passwordClearButton = (ImageButton) findViewById(R.id.id_passwd_clear);
        passwordAgainInput = (EditText) findViewById(R.id.id_password_again);
        passwordAgainClearButton = (ImageButton) findViewById(R.id.id_passwd_again_clear);

        submitButton = (Button) findViewById(R.id.id_submit);
        submitButton.setOnClickListener(this);
        oldPasswdClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        passwordAgainClearButton.setOnClickListener(this);
    }

    private void initData() {
        addWatchers();
        userManager = new UserBiz(getApplicationContext());

        // The stored "code" value is the test for being logged in; the user id is read only in the
        // else branch.
        if(TextUtils.isEmpty(userManager.getUserInfo().get("code"))) {
            T.showShortToast(ModifyPasswdActivity.this, "需要先登录");
        }else {
            userId = userManager.getUserInfo().get("userid");
            userCode = userManager.getUserInfo().get("code");
        }
    }

    private void addWatchers() {
        oldPasswordInput.addTextChangedListener(new OldPasswordWatcher(this));

        passwordInput.addTextChangedListener(new NewPasswordWatcher(this));

        passwordAgainInput.addTextChangedListener(new PasswordAgainWatcher(this));
    }

    private void submit() {
        String oldPassword = oldPasswordInput.getText().toString();
        // The old password is read but not checked here; only the new one must be non-empty.
        if(passwordInput.getText().toString().length() > 0) {
            String password = passwordInput.getText().toString();
            // Exact string comparison: "abc123" against "abc124" shows the mismatch toast and
            // sends nothing.
            if(password.equals(passwordAgainInput.getText().toString())) {
                loadingBar.setVisibility(View.VISIBLE);
                userManager.modifyPasswd(userId,
                        oldPassword,
                        password,
                        userCode,
                        new ModifyPasswdCallback(this, password));
            }else {
                T.showShortToast(ModifyPasswdActivity.this, "两次密码不一致");
            }
        }else {
            T.showShortToast(ModifyPasswdActivity.this, "请填写密码");
        }
    }

    /**
     * Package-visible, so classes in this package holding the activity can call it.
     */
    void loginWithNewPassword(String mobile, String newPassword) {
        userManager.login(mobile, newPassword, new ModifyPasswdLoginListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_submit:
                submit();
                break;
            case R.id.id_passwd_clear:
                passwordInput.setText("");
                break;
            case R.id.id_old_passwd_clear:
                oldPasswordInput.setText("");
                break;
            case R.id.id_passwd_again_clear:
                passwordAgainInput.setText("");
                break;
        }
    }
}
