/*
 * Runs the profile screen: it shows the stored name and mobile, fetches the account balance, and
 * lets the user save a new name. It also opens the password change screen, shows a withdrawal
 * dialog, or logs out. loadUserInfo fills the fields from the local map from UserBiz.getUserInfo,
 * then calls fetchUserInfo with the stored userid and code. saveUserInfo sends the edited name
 * and, on a positive errorNo, writes it back with saveUser, so the local map stays in step with
 * the server. All clicks, including the header's right-hand action, go through onClick.
 */
package com.mirazo.trainticket.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.L;
import com.mirazo.utils.T;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request code passed to startActivityForResult in openModifyPasswd.
     */
    private static final int REQUEST_MODIFY_PASSWD = 1;

    private TextView mobileText;
    private EditText userNameInput;
    TextView balanceText;

    ProgressBar loadingBar;

    UserBiz userBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);

        initViews();
        initData();
    }

    private void initViews() {
        // This activity is passed as the header's listener; onClick's id_right_text case runs
        // saveUserInfo.
        setHeadBar("个人信息", "保存", -1, this);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);

        userNameInput = (EditText) findViewById(R.id.id_user_name);
        mobileText = (TextView) findViewById(R.id.id_user_mobile);
        balanceText = (TextView) findViewById(R.id.id_balance);

        findViewById(R.id.id_withdraw).setOnClickListener(this);

        findViewById(R.id.id_modify_passwd).setOnClickListener(this);

        findViewById(R.id.id_logout).setOnClickListener(this);
    }

    private void initData() {
        // userBiz must exist before loadUserInfo, which uses it at once.
        userBiz = new UserBiz(getApplicationContext());
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Name and mobile come from the local map straight away; the balance appears only after
        // the remote fetch.
        Map<String, String> userMap = userBiz.getUserInfo();
        userNameInput.setText(userMap.get("name"));
        mobileText.setText(userMap.get("mobile"));
        if (loadingBar.getVisibility() == View.GONE)
            loadingBar.setVisibility(View.VISIBLE);
        userBiz.fetchUserInfo(userMap.get("userid"), userMap.get("code"), new OnLoginListener() {

            @Override
            public void onLoginSuccess(User user) {
                loadingBar.setVisibility(View.GONE);
                // A null user only hides the spinner and leaves the balance text as it was.
                if (user != null) {
                    L.logInfo("user expense is " + user.getExpense());
                    DecimalFormat df = new DecimalFormat(".00");
                    // The ".00" pattern drops the leading zero, so values below 1 get "0"
                    // prefixed. For example, 0.5 formats to ".50" and is shown as "0.50", while
                    // 12.3 formats directly to "12.30".
                    String expense = user.getExpense()<1?"0"+df.format(user.getExpense()):df.format(user.getExpense());
                    balanceText.setText(expense + "元");
                }
            }

            @Override
            public void onLoginResult(int errorNo, String errorMsg) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(UserInfoActivity.this, errorMsg);
            }

            @Override
            public void onLoginError(Context context, String message) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(context, message);
            }
        });
    }

    private void saveUserInfo() {
        // The name is read once, before the request, and is final so the callback can store
        // exactly what was sent.
        final String userName = userNameInput.getText().toString();

        loadingBar.setVisibility(View.VISIBLE);
        final Map<String, String> userMap = userBiz.getUserInfo();

        // The server request uses the keys cur_user_id, privateCode and username. The userid and
        // code come from the stored map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cur_user_id", userMap.get("userid"));
        map.put("privateCode", userMap.get("code"));
        map.put("username", userName);

        userBiz.updateUserInfo(map, new OnRequestSendListener() {

            @Override
            public void onError(int errorNo, String errorMsg) {
                loadingBar.setVisibility(View.GONE);
                if (errorNo > 0) {
                    // Only the name changes locally: userid, mobile and code are written back from
                    // the map read before the request. On failure the local store is left
                    // untouched.
                    userBiz.saveUser(userMap.get("userid"), userName, userMap.get("mobile"), userMap.get("code"));
                    T.showShortToast(UserInfoActivity.this, "编辑成功");
                } else {
                    T.showShortToast(UserInfoActivity.this, "编辑失败");
                }
            }

            @Override
            public void onSend(Context context, String message) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(context, message);
            }
        });
    }

    private void openModifyPasswd() {
        startActivityForResult(new Intent(UserInfoActivity.this, ModifyPasswdActivity.class), REQUEST_MODIFY_PASSWD);
        // Called after startActivityForResult, so the transition plays as the new screen opens.
        startJumpAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showWithdrawDialog() {
        // Button 1 only dismisses the dialog. Button 2 dismisses it and opens a web page through
        // an ACTION_VIEW intent.
        final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(this);
        builder.withTitle("提示").withTitleColor(Color.WHITE).withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage("该功能暂未开放，请从网页端提现")
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(Effectstype.Slit)
                .withButton1Text("取消")
                .withButton2Text("确定")
                .setButton1Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        Uri url = Uri.parse("http://www.ticketsite.example");
                        Intent it = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(it);
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.id_right_text:
                saveUserInfo();
                break;
            case R.id.id_withdraw:
                showWithdrawDialog();
                break;
            case R.id.id_logout:
                // No spinner is shown before logout; onSend hides loadingBar anyway. The success
                // path finishes the screen without touching it.
                userBiz.logout(new OnRequestSendListener() {

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        // Only a positive errorNo counts as a logged-out state. The same
                        // "com.mirazo.login" broadcast as login lets listeners refresh; other values
                        // show the server's message.
                        if (errorNo > 0) {
                            sendBroadcast(new Intent("com.mirazo.login"));
                            T.showShortToast(UserInfoActivity.this, "注销成功");
                            finish();
                            startBackAnimation();
                        } else {
                            T.showShortToast(UserInfoActivity.this, errorMsg);
                        }
                    }

                    @Override
                    public void onSend(Context context, String message) {
                        loadingBar.setVisibility(View.GONE);
                        T.showShortToast(context, message);
                    }
                });
                break;
            case R.id.id_modify_passwd:
                openModifyPasswd();
                break;
        }
    }
}
