/*
 * Logs the user in with a mobile number and password and routes the result. Input is checked only
 * for emptiness before userBiz.login, which reports back to this activity as its OnLoginListener.
 * On success a com.mirazo.login broadcast goes out, and if the screen was opened with
 * fromQueryResult, the ticket passed in is forwarded to SubmitOrderActivity before the screen
 * closes. Registration is opened for a result and, once it returns RESULT_OK, takes the same
 * forward-and-close route; the forgotten-password screen opens plainly.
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
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.SubmitOrderActivity;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnLoginListener {
    
    /**
     * Request code for the registration screen; onActivityResult acts only on this code when it
     * comes with RESULT_OK.
     */
    private static final int REQUEST_REGISTER = 1;
    
    private EditText mobileEdit;
    private EditText passwordEdit;
    ImageButton mobileClear;
    ImageButton passwordClear;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswdText;
    
    private UserBiz userBiz;
    private ProgressBar loadingBar;
    
    /**
     * Read from the intent only when fromQueryResult is true, and forwarded only in that case.
     */
    private Ticket ticket;
    /**
     * Set from the launching intent; it defaults to false when the extra is absent.
     */
    private boolean fromQueryResult = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        
        initViews();
        initData();
    }
    
    private void initViews() {
        setHeadBar("登录", null, -1, null);
        
        mobileEdit = (EditText) findViewById(R.id.id_mobile);
        passwordEdit = (EditText) findViewById(R.id.id_password);
        mobileClear = (ImageButton) findViewById(R.id.id_mobile_clear);
        passwordClear = (ImageButton) findViewById(R.id.id_passwd_clear);
        loginButton = (Button) findViewById(R.id.id_login);
        registerText = (TextView) findViewById(R.id.id_register);
        forgetPasswdText = (TextView) findViewById(R.id.id_forget_passwd);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        
        mobileClear.setOnClickListener(this);
        passwordClear.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswdText.setOnClickListener(this);
    }
    
    private void initData() {
        // The watchers here only toggle the clear buttons and do not gate the login button;
        // emptiness is checked in submitLogin instead.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mobileClear.setVisibility(View.GONE);
                } else {
                    mobileClear.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        passwordEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    passwordClear.setVisibility(View.GONE);
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        // Filled in after the watchers are attached, so a stored number also shows its clear
        // button.
        userBiz = new UserBiz(getApplicationContext());
        if (!TextUtils.isEmpty(userBiz.getUserInfo().get("mobile"))) {
            mobileEdit.setText(userBiz.getUserInfo().get("mobile"));
        }
        fromQueryResult = getIntent().getBooleanExtra("fromQueryResult", false);
        if (fromQueryResult) {
            ticket = getIntent().getParcelableExtra("ticket");
        }
    }
    
    /**
     * The mobile number is checked before the password, and only the first empty one is reported.
     */
    private void submitLogin() {
        String mobile = mobileEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            T.showShortToast(this, getString(R.string.phone_num_empty));
        } else if (TextUtils.isEmpty(password)) {
            T.showShortToast(this, getString(R.string.password_empty));
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            // This activity receives the outcome; each of the three callbacks below hides the
            // loading bar shown above.
            userBiz.login(mobileEdit.getText().toString(), passwordEdit.getText().toString(), this);
        }
    }
    
    @Override
    public void onLoginSuccess(User user) {
        loadingBar.setVisibility(View.GONE);
        T.showShortToast(LoginActivity.this, "登录成功");
        // The broadcast goes out on every successful login, before any forward.
        Intent intent = new Intent("com.mirazo.login");
        sendBroadcast(intent);
        if (fromQueryResult) {
            // Reuses the variable for an explicit intent that carries the ticket to the order
            // form.
            intent = new Intent();
            intent.putExtra("ticket", ticket);
            intent.setClass(LoginActivity.this, SubmitOrderActivity.class);
            startActivity(intent);
        }
        // Finishes in both cases, so without a ticket the user returns to the screen below on the
        // back stack.
        finish();
    }
    
    /**
     * Shows the message, or a generic text when it is empty; the result code itself is not used.
     */
    @Override
    public void onLoginResult(int result, String message) {
        loadingBar.setVisibility(View.GONE);
        T.showShortToast(LoginActivity.this, TextUtils.isEmpty(message) ? "未知错误" : message);
    }
    
    /**
     * Shows the reason as given, with no fallback for an empty one.
     */
    @Override
    public void onLoginError(Context context, String reason) {
        loadingBar.setVisibility(View.GONE);
        T.showShortToast(LoginActivity.this, reason);
    }
    
    /**
     * Only RegisterActivity is started for a result, so only its return reaches onActivityResult
     * with REQUEST_REGISTER.
     */
    private void jumpTo(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        if (clazz == RegisterActivity.class) {
            startActivityForResult(intent, REQUEST_REGISTER);
        } else {
            startActivity(intent);
        }
        startJumpAnimation();
    }
    
    @Override
    public void onClick(View v) {
        // Clearing a field fires its watcher, which hides that clear button again.
        switch (v.getId()) {
        
        case R.id.id_mobile_clear:
            mobileEdit.setText("");
            break;
        
        case R.id.id_passwd_clear:
            passwordEdit.setText("");
            break;
        
        case R.id.id_login:
            submitLogin();
            break;
        
        case R.id.id_register:
            jumpTo(RegisterActivity.class);
            break;
        
        case R.id.id_forget_passwd:
            jumpTo(ForgetPasswdActivity.class);
            break;
        
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or a cancelled registration leave this screen open. A registration
        // from a query result goes on to the order form with the ticket, as a login does.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            if (fromQueryResult) {
                startActivity(new Intent(this, SubmitOrderActivity.class).putExtra("ticket", ticket));
            }
            finish();
        }
    }
    
}
