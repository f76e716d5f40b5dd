/*
 * Lets the user request a verification code for a mobile number, then submit that code, and closes
 * the screen once the check passes. Two text watchers gate the buttons: sending needs a valid
 * mobile number and no pending code, and submitting needs a valid mobile number and a six-digit
 * code. The codeSent flag and the CountDown timer work as a pair: a successful send sets the flag,
 * disables the send button and starts a sixty-second countdown, whose finish re-enables the button
 * and clears the flag. Both requests go through one UserBiz built in initData.
 */
package com.mirazo.trainticket.user;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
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
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.SystemUtils;
import com.mirazo.utils.T;

public class ForgetPasswdActivity extends BaseActivity implements View.OnClickListener {
    
    EditText mobileEdit;
    ImageButton mobileClear;
    Button sendCodeButton;
    private EditText codeEdit;
    ImageButton codeClear;
    Button submitButton;
    ProgressBar loadingBar;
    
    /**
     * Built in initData but started only after a successful send; onDestroy cancels it, so it must
     * exist once onCreate has run.
     */
    CountDown countDown;
    /**
     * True from a successful send until the countdown finishes; while it is true, the mobile
     * watcher keeps the send button disabled even for a valid number.
     */
    boolean codeSent = false;
    private UserBiz userBiz;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_passwd_activity);
        
        // Views must be found before initData, whose watchers and prefill use them.
        initViews();
        initData();
    }
    
    private void initViews() {
        setHeadBar("忘记密码", null, -1, null);
        
        mobileEdit = (EditText) findViewById(R.id.id_mobile);
        mobileClear = (ImageButton) findViewById(R.id.id_mobile_clear);
        sendCodeButton = (Button) findViewById(R.id.id_send_code);
        codeEdit = (EditText) findViewById(R.id.id_vertify_code);
        codeClear = (ImageButton) findViewById(R.id.id_code_clear);
        submitButton = (Button) findViewById(R.id.id_submit);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        
        mobileClear.setOnClickListener(this);
        codeClear.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    
    private void initData() {
        // Registered before the stored mobile number is filled in below, so the prefill runs
        // through this watcher and can already enable sending.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mobileClear.setVisibility(View.GONE);
                } else {
                    mobileClear.setVisibility(View.VISIBLE);
                }
                // Example: a number that passes isMobileNumber enables sending while codeSent is
                // false, but the button stays disabled during a countdown; any later edit rechecks
                // both conditions.
                if (SystemUtils.isMobileNumber(s.toString()) && !codeSent) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        codeEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    codeClear.setVisibility(View.GONE);
                } else {
                    codeClear.setVisibility(View.VISIBLE);
                }
                // Submit is recomputed only when the code changes, and it reads the mobile field's
                // current text each time; the mobile watcher never touches it.
                if (SystemUtils.isMobileNumber(mobileEdit.getText().toString())
                        && SystemUtils.isSixDigitCode(s.toString())) {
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
        
        userBiz = new UserBiz(getApplicationContext());
        // A null or empty stored mobile number leaves the field blank.
        if (!TextUtils.isEmpty(userBiz.getUserInfo().get("mobile"))) {
            mobileEdit.setText(userBiz.getUserInfo().get("mobile"));
        }
        
        // A 60000 ms span that ticks each 1000 ms; onTick shows whole seconds left by integer
        // division, so 45300 ms remaining reads 45.
        countDown = new CountDown(60000, 1000);
    }
    
    /**
     * Requests a code for the purpose "resetPasswd"; the reply reaches onSend or onError, and in
     * onError a positive result is the sent case while anything else reports the message.
     */
    private void sendCode() {
        userBiz.sendVerifyCode(mobileEdit.getText().toString(), "resetPasswd",
                new OnRequestSendListener() {
                    
                    @Override
                    public void onSend(Context context, String reason) {
                        loadingBar.setVisibility(View.GONE);
                        T.showShortToast(context, reason);
                    }
                    
                    @Override
                    public void onError(int result, String message) {
                        // Success locks the send button, sets codeSent and starts the countdown;
                        // an empty failure message falls back to a generic text.
                        if (result > 0) {
                            T.showShortToast(ForgetPasswdActivity.this, "验证码发送成功");
                            sendCodeButton.setEnabled(false);
                            codeSent = true;
                            countDown.start();
                        } else {
                            T.showShortToast(ForgetPasswdActivity.this,
                                    TextUtils.isEmpty(message) ? "未知错误" : message);
                        }
                    }
                });
    }
    
    /**
     * Empty checks run on the mobile number first, then the code, and show only the first missing
     * field; the request starts only when both are present.
     */
    private void resetPasswd() {
        String mobile = mobileEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            T.showShortToast(this, getString(R.string.phone_num_empty));
        } else if (TextUtils.isEmpty(code)) {
            T.showShortToast(this, getString(R.string.check_code_empty));
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            userBiz.verifyCode(mobileEdit.getText().toString(), codeEdit.getText().toString(),
                    new OnRequestSendListener() {
                        
                        @Override
                        public void onSend(Context context, String reason) {
                            loadingBar.setVisibility(View.GONE);
                            T.showShortToast(context, reason);
                        }
                        
                        @Override
                        public void onError(int result, String message) {
                            loadingBar.setVisibility(View.GONE);
                            // A positive result closes the screen; any other result keeps it open
                            // and shows the message.
                            if (result > 0) {
                                finish();
                                startBackAnimation();
                            } else {
                                T.showShortToast(ForgetPasswdActivity.this,
                                        TextUtils.isEmpty(message) ? "未知错误" : message);
                            }
                        }
                    });
        }
    }
    
    /**
     * Clearing a field fires its watcher, which hides that clear button and rechecks the send or
     * submit state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_mobile_clear:
            mobileEdit.setText("");
            break;
        
        case R.id.id_send_code:
            sendCode();
            break;
        
        case R.id.id_code_clear:
            codeEdit.setText("");
            break;
        
        case R.id.id_submit:
            resetPasswd();
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Stops the timer so its callbacks no longer update the button after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        countDown.cancel();
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks can reach sendCodeButton and codeSent directly.
     */
    class CountDown extends CountDownTimer {
        
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining seconds in a colored span, followed by the waiting text.
            sendCodeButton.setText(Html.fromHtml("<font color=\"#BC0000\">"
                    + millisUntilFinished / 1000 + "</font>秒后发送"));
        }
        
        @Override
        public void onFinish() {
            // Restores the original label and unlocks sending by clearing codeSent, without
            // rechecking the mobile number.
            sendCodeButton.setText(getResources().getString(R.string.send_code));
            sendCodeButton.setEnabled(true);
            codeSent = false;
        }
    }
    
}
