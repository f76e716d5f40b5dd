/*
 * Drives the password-reset screen: the user types a mobile number, asks for a verification code,
 * then submits that code for checking. Taps on the four buttons all land in onClick, which
 * dispatches by view id. The text watchers and callback objects each receive this activity, so
 * they can reach its package-visible views and fields. The mobile field is prefilled when a stored
 * number exists. A CountDownTimer owned by the activity relabels the send button every second;
 * when it ends, it re-enables the button and clears the sending flag, and onDestroy cancels it.
 */
package com.mirazo.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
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

public class ForgetPasswdActivity extends BaseActivity implements View.OnClickListener {
    EditText mobileInput;
    ImageButton mobileClearButton;
    Button sendCodeButton;

    private EditText codeInput;
    ImageButton codeClearButton;
    Button submitButton;

    ProgressBar loadingBar;

    private UserBiz userManager;

    ForgetPasswdActivity.SendCodeTimer sendCodeTimer;
    /**
     * Reset to false by SendCodeTimer.onFinish.
     */
    boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_passwd_activity);
        initViews();
        initData();
    }

    private void initViews() {
        setHeadBar("忘记密码", null, -1, null);
        mobileInput = (EditText) findViewById(R.id.id_mobile);
        mobileClearButton = (ImageButton) findViewById(R.id.id_mobile_clear);
        sendCodeButton = (Button) findViewById(R.id.id_send_code);

        codeInput = (EditText) findViewById(R.id.id_vertify_code);
        codeClearButton = (ImageButton) findViewById(R.id.id_code_clear);
        submitButton = (Button) findViewById(R.id.id_submit);

        loadingBar = (ProgressBar) findViewById(R.id.id_loading);

        mobileClearButton.setOnClickListener(this);
        codeClearButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        mobileInput.addTextChangedListener(new ForgetMobileWatcher(this));
        codeInput.addTextChangedListener(new ForgetCodeWatcher(this));
        userManager = new UserBiz(getApplicationContext());
        // Only a non-empty stored number is copied in, so a blank store leaves the field
        // untouched.
        if(!TextUtils.isEmpty(userManager.getUserInfo().get("mobile"))) {
            mobileInput.setText(userManager.getUserInfo().get("mobile"));
        }

        // Sixty-second span with one-second ticks, so onTick fires about sixty times before
        // onFinish. It is only created here; start is not called in this class.
        sendCodeTimer = new SendCodeTimer(60000, 1000);
    }

    private void sendCode() {
        // The raw field text is sent as-is with no emptiness check, tagged with the "resetPasswd"
        // purpose. The reply goes to ResetCodeSendCallback.
        userManager.sendVerifyCode(mobileInput.getText().toString(),
                "resetPasswd", new ResetCodeSendCallback(this));
    }

    private void submit() {
        String mobile = mobileInput.getText().toString();
        String code = codeInput.getText().toString();

        // Checks run in order, so an empty mobile is reported even when the code is also empty.
        // The loading bar appears only when both are filled and the request is actually made.
        if(TextUtils.isEmpty(mobile)) {
            T.showShortToast(ForgetPasswdActivity.this, getString(R.string.phone_num_empty));
        }else if(TextUtils.isEmpty(code)) {
            T.showShortToast(ForgetPasswdActivity.this, getString(R.string.check_code_empty));
        }else {
            loadingBar.setVisibility(View.VISIBLE);
            userManager.verifyCode(mobileInput.getText().toString(),
                    codeInput.getText().toString(), new ResetCodeCheckCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_send_code:
                sendCode();
                break;
            case R.id.id_mobile_clear:
                mobileInput.setText("");
                break;
            case R.id.id_code_clear:
                codeInput.setText("");
                break;
            case R.id.id_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise touch the button after the
        // activity is gone.
        sendCodeTimer.cancel();
        super.onDestroy();
    }

    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59400 ms left is shown as 59.
            sendCodeButton.setText(Html.fromHtml("<font color=\"#BC0000\">" + millisUntilFinished / 1000 + "</font>秒后发送"));
        }

        @Override
        public void onFinish() {
            // Restores the original label and enables the button again so a new code can be
            // requested.
            sendCodeButton.setText(getResources().getString(R.string.send_code));
            sendCodeButton.setEnabled(true);
            sending = false;
        }
    }
}
