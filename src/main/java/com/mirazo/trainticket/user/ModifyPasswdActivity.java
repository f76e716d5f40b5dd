/*
 * Changes the logged-in user's password and then logs in again with the new one. initData caches
 * userid and code from userBiz.getUserInfo(), and three watchers enable submit only when the old,
 * new and repeated passwords each have at least six characters. submit checks the new password
 * against its repeat and calls modifyPasswd with the cached userId and code. A positive result
 * leads to loginWithNewPassword with the stored mobile number, whose outcome either closes the
 * screen or passes to jumpLogin(true).
 */
package com.mirazo.trainticket.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;

public class ModifyPasswdActivity extends BaseActivity implements View.OnClickListener {
    
    EditText oldPasswdEdit;
    ImageButton oldPasswdClear;
    EditText passwdEdit;
    ImageButton passwdClear;
    EditText passwdAgainEdit;
    ImageButton passwdAgainClear;
    Button submitButton;
    ProgressBar loadingBar;
    
    /**
     * Created in initData with the application context; it is used for the user info, the change
     * request and the re-login.
     */
    UserBiz userBiz;
    /**
     * userId and code stay null when no code is stored, because initData copies them only when one
     * is present.
     */
    private String userId;
    private String code;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout first, then views, then data: the watchers and the user-info read in initData
        // need the views to be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_passwd_activity);
        
        initViews();
        initData();
    }
    
    private void initViews() {
        setHeadBar("修改密码", null, -1, null);
        
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        oldPasswdEdit = (EditText) findViewById(R.id.id_old_password);
        oldPasswdClear = (ImageButton) findViewById(R.id.id_old_passwd_clear);
        passwdEdit = (EditText) findViewById(R.id.id_password);
        passwdClear = (ImageButton) findViewById(R.id.id_passwd_clear);
        passwdAgainEdit = (EditText) findViewById(R.id.id_password_again);
        passwdAgainClear = (ImageButton) findViewById(R.id.id_passwd_again_clear);
        submitButton = (Button) findViewById(R.id.id_submit);
        
        submitButton.setOnClickListener(this);
        oldPasswdClear.setOnClickListener(this);
        passwdClear.setOnClickListener(this);
        passwdAgainClear.setOnClickListener(this);
    }
    
    private void initData() {
        // Watchers are attached before the login check, so the fields behave the same whether or
        // not a code is stored.
        addWatchers();
        userBiz = new UserBiz(getApplicationContext());
        // A null or empty stored code only prompts the user to log in first; the screen stays
        // open.
        if (TextUtils.isEmpty(userBiz.getUserInfo().get("code"))) {
            T.showShortToast(this, "需要先登录");
        } else {
            userId = userBiz.getUserInfo().get("userid");
            code = userBiz.getUserInfo().get("code");
        }
    }
    
    /**
     * Each of the three watchers applies the same rule: it takes its own field's new text from s
     * and reads the other two fields directly, so any edit rechecks all three lengths.
     */
    private void addWatchers() {
        oldPasswdEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    oldPasswdClear.setVisibility(View.GONE);
                } else {
                    oldPasswdClear.setVisibility(View.VISIBLE);
                }
                // Example: old 6, new 8 and repeat 5 characters keep submit disabled until the
                // repeat reaches 6; whether the new password equals its repeat is left to submit.
                if (s.toString().length() >= 6 && passwdEdit.getText().toString().length() >= 6
                        && passwdAgainEdit.getText().toString().length() >= 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        passwdEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    passwdClear.setVisibility(View.GONE);
                } else {
                    passwdClear.setVisibility(View.VISIBLE);
                }
                if (oldPasswdEdit.getText().toString().length() >= 6 && s.toString().length() >= 6
                        && passwdAgainEdit.getText().toString().length() >= 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        passwdAgainEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    passwdAgainClear.setVisibility(View.GONE);
                } else {
                    passwdAgainClear.setVisibility(View.VISIBLE);
                }
                // Same rule again; shortening any field below six characters disables submit.
                if (oldPasswdEdit.getText().toString().length() >= 6
                        && passwdEdit.getText().toString().length() >= 6 && s.toString().length() >= 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }
    
    /**
     * Runs only the checks the watchers leave out: a non-empty new password and a match with its
     * repeat; the old password is sent as typed.
     */
    private void submit() {
        String oldPasswd = oldPasswdEdit.getText().toString();
        if (passwdEdit.getText().toString().length() > 0) {
            // Final, so the callback below can hand it to loginWithNewPassword.
            final String newPasswd = passwdEdit.getText().toString();
            if (!newPasswd.equals(passwdAgainEdit.getText().toString())) {
                // Example: "abcdef" against "abcdeg" stops here with a mismatch prompt and no
                // request.
                T.showShortToast(this, "两次密码不一致");
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                // Uses the userId and code cached by initData, not a fresh read.
                userBiz.modifyPasswd(userId, oldPasswd, newPasswd, code,
                        new OnRequestSendListener() {
                            
                            @Override
                            public void onSend(Context context, String reason) {
                                loadingBar.setVisibility(View.GONE);
                                T.showShortToast(context, reason);
                            }
                            
                            @Override
                            public void onError(int result, String message) {
                                loadingBar.setVisibility(View.GONE);
                                // Only a positive result counts as changed; the re-login reads the
                                // mobile number stored in user info, not a field on this screen.
                                if (result > 0) {
                                    T.showShortToast(ModifyPasswdActivity.this, "修改成功");
                                    loginWithNewPassword(
                                            userBiz.getUserInfo()
                                                    .get("mobile"), newPasswd);
                                } else {
                                    T.showShortToast(ModifyPasswdActivity.this,
                                            TextUtils.isEmpty(message) ? "未知错误" : message);
                                }
                            }
                        });
            }
        } else {
            T.showShortToast(this, "请填写密码");
        }
    }
    
    // 用新密码重新登录
    final void loginWithNewPassword(String mobile, String password) {
        // Success announces the new login with the com.mirazo.login broadcast and closes the screen.
        // Both failure paths hand over to jumpLogin(true), the error path after showing its
        // reason.
        userBiz.login(mobile, password, new OnLoginListener() {
            
            @Override
            public void onLoginSuccess(User user) {
                loadingBar.setVisibility(View.GONE);
                sendBroadcast(new Intent("com.mirazo.login"));
                finish();
                startBackAnimation();
            }
            
            @Override
            public void onLoginResult(int result, String message) {
                // The result code and message are not displayed on this path.
                loadingBar.setVisibility(View.GONE);
                jumpLogin(true);
            }
            
            @Override
            public void onLoginError(Context context, String reason) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(context, reason);
                jumpLogin(true);
            }
        });
    }
    
    /**
     * Clearing a field drops its length to zero, so its watcher hides that clear button and
     * disables submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_passwd_clear:
            passwdEdit.setText("");
            break;
        
        case R.id.id_submit:
            submit();
            break;
        
        case R.id.id_old_passwd_clear:
            oldPasswdEdit.setText("");
            break;
        
        case R.id.id_passwd_again_clear:
            passwdAgainEdit.setText("");
            break;
        
        default:
            break;
        }
    }
    
}
