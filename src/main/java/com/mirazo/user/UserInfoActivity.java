/*
 * Shows and edits the signed-in user's profile. On creation the stored name and mobile are
 * displayed, then fetchUserInfo asks for current data with the stored user id and session code and
 * hands the result to UserInfoCallback. Saving the name sends the id, the code and the new name
 * through updateUserInfo. Withdraw opens a two-button notice dialog, logout goes through
 * UserBiz.logout, and the password option opens ModifyPasswdActivity for a result. Helper
 * listeners and callbacks get this activity so they can reach its package-visible fields.
 */
package com.mirazo.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.user.biz.UserBiz;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText userNameInput;
    private TextView mobileText;
    TextView balanceText;

    ProgressBar loadingBar;

    /**
     * Request code passed when ModifyPasswdActivity is started.
     */
    private static final int REQUEST_MODIFY_PASSWD = 0x1;

    UserBiz userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        initViews();
        initData();
    }

    private void initViews() {
        setHeadBar("个人信息", null, -1, null);

        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        userNameInput = (EditText) findViewById(R.id.id_user_name);
        mobileText = (TextView) findViewById(R.id.id_user_mobile);
        balanceText = (TextView) findViewById(R.id.id_balance);

        findViewById(R.id.id_withdraw).setOnClickListener(this);
        findViewById(R.id.id_modify_passwd).setOnClickListener(this);
        findViewById(R.id.id_logout).setOnClickListener(this);
    }

    private void initData() {
        userManager = new UserBiz(getApplicationContext());
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Stored values are shown at once; fetchUserInfo then asks the server for current data using
        // the session id and code.
        final Map<String, String> userDetails = userManager.getUserInfo();

        userNameInput.setText(userDetails.get("name"));
        mobileText.setText(userDetails.get("mobile"));
        // Only a GONE bar is switched on; a bar that is already visible is left as it is.
        if(loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        userManager.fetchUserInfo(
                userDetails.get("userid"),
                userDetails.get("code"),
                new UserInfoCallback(this));
    }

    private void saveUserName() {
        final String userName = userNameInput.getText().toString();
        loadingBar.setVisibility(View.VISIBLE);
        final Map<String, String> userDetails = userManager.getUserInfo();
        // The map carries the stored user id and code together with the typed name under fixed
        // keys.
        Map<String, String> params = new HashMap<>();
        params.put("cur_user_id", userDetails.get("userid"));
        params.put("privateCode", userDetails.get("code"));
        params.put("username", userName);
        // The callback gets the same stored-details map and the typed name along with this
        // activity.
        userManager.updateUserInfo(params, new UserNameUpdateCallback(this, userDetails, userName));
    }

    private void openModifyPasswd() {
        final Intent intent = new Intent(this, ModifyPasswdActivity.class);
        startActivityForResult(intent, REQUEST_MODIFY_PASSWD);
        startJumpAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showWithdrawDialog() {
        // getInstance takes this activity. The same dialog is handed to both button listeners so
        // each can act on it.
        NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        dialog.withTitle("提示")
                .withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
                .withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage("该功能暂未开放，请从网页端提现")
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(Effectstype.Slit)
                .withButton1Text("取消")
                .withButton2Text("确定")
                .setButton1Click(new WithdrawCancelListener(this, dialog))
                .setButton2Click(new WithdrawConfirmListener(this, dialog))
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving happens only on this tap; editing the name field alone sends nothing.
            case R.id.id_right_text:
                saveUserName();
                break;
            case R.id.id_withdraw:
                showWithdrawDialog();
                break;
            case R.id.id_logout:
                // Logout is handed straight to UserBiz with a LogoutCallback bound to this
                // activity.
                userManager.logout(new LogoutCallback(this));
                break;
            case R.id.id_modify_passwd:
                openModifyPasswd();
                break;
        }
    }
}
