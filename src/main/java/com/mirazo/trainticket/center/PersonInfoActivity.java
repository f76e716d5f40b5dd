/*
 * Shows the passenger profile fields and offers logout from the head bar. onCreate shows the
 * loading view and starts a worker thread that calls ChinaRailwayBiz.getPersonInfo with MyHandler.
 * Messages with what 10 carry a field map to display, and messages with what 0 carry a VolleyError
 * to toast. Logout goes through ChinaRailwayBiz.logOut with Volley listeners. Each handled success
 * or failure path hides the loading view again.
 */
package com.mirazo.trainticket.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @brief 乘客信息
 */
public class PersonInfoActivity extends BaseActivity {
    private TextView emailText, nameText, genderText, countryText, idTypeText, idNumText, phoneNumText, passengerTypeText;
    View loadingView;
    /**
     * Created in a field initializer while the activity is built on the main thread, so it is
     * bound to the main looper and handleMessage may touch views.
     */
    Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        setTilte(getString(R.string.person_info));
        setLeftButton(null);
        setRightButton(getString(R.string.login_out), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });
        bindViews();
        // The loading view stays visible until a what 10 or what 0 message, or the catch block
        // below, hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadPersonInfo();
    }

    private void loadPersonInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inside run, this is the anonymous Runnable, so that object, not the
                    // activity, is the first argument; any exception the call throws is caught
                    // below.
                    ChinaRailwayBiz.getInstance(PersonInfoActivity.this).getPersonInfo(this, handler);
                } catch (Exception e) {
                    // The toast is shown on the main thread, not this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            T.showShortToastRes(PersonInfoActivity.this, R.string.generic_error);
                        }
                    });
                }
            }
        }).start();
    }

    private void showPersonInfo(Map<String, String> map) {
        // Keys are the Chinese field labels of the profile map, such as 姓名 for the name; a key
        // missing from the map gives null.
        emailText.setText(map.get("电子邮件"));
        nameText.setText(map.get("姓名"));
        genderText.setText(map.get("性别"));
        countryText.setText(map.get("国家/地区"));
        idTypeText.setText(map.get("证件类型"));
        idNumText.setText(map.get("证件号码"));
        phoneNumText.setText(map.get("手机号码"));
        passengerTypeText.setText(map.get("旅客类型"));

    }

    private void bindViews() {
        emailText = (TextView) findViewById(R.id.email_info);
        nameText = (TextView) findViewById(R.id.name_info);
        genderText = (TextView) findViewById(R.id.gender_info);
        countryText = (TextView) findViewById(R.id.country_info);
        idTypeText = (TextView) findViewById(R.id.id_type_info);
        idNumText = (TextView) findViewById(R.id.id_num_info);
        phoneNumText = (TextView) findViewById(R.id.phone_num_info);
        passengerTypeText = (TextView) findViewById(R.id.passenger_type__info);
        loadingView = findViewById(R.id.id_loading);
    }

    /**
     * Holds the activity only weakly so queued messages do not keep a finished activity in memory;
     * once the activity is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PersonInfoActivity> activityRef;

        public MyHandler(PersonInfoActivity activity) {
            activityRef = new WeakReference<PersonInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                PersonInfoActivity activity = activityRef.get();
                // Only what 10 (success, map in obj) and what 0 (failure, VolleyError in obj) are
                // handled; other codes are ignored and leave the loading view showing.
                switch (msg.what) {
                    case 10:
                        Map<String, String> infoMap = (Map<String, String>) msg.obj;
                        activity.loadingView.setVisibility(View.GONE);
                        activity.showPersonInfo(infoMap);
                        break;
                    case 0:
                        VolleyError error = (VolleyError) msg.obj;
                        activity.loadingView.setVisibility(View.GONE);
                        T.showShortToast(activity, VolleyErrorHelper.getMessage(error, activity));
                        break;
                }
            }
        }
    }

    /**
     * @brief 退出登录
     */
    final void logOut() {
        loadingView.setVisibility(View.VISIBLE);
        ChinaRailwayBiz.getInstance(this).logOut(TAG, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleLogoutResult((String) response);
            }

            public void handleLogoutResult(String result) {
                loadingView.setVisibility(View.GONE);
                // An empty result only hides the loading view. A non-empty result that contains
                // "html" counts as success, shows a toast and closes the screen. Any other result
                // leaves the screen open with no message.
                if (!TextUtils.isEmpty(result)) {
                    if (result.contains("html")) {// 注销成功！
                        T.showShortToastRes(PersonInfoActivity.this, R.string.login_out_succeed);
                        PersonInfoActivity.this.finish();
                    }
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the screen stays open, and VolleyErrorHelper turns the error
                        // into the toast text.
                        loadingView.setVisibility(View.GONE);
                        String msg = VolleyErrorHelper.getMessage(error, PersonInfoActivity.this);
                        T.showShortToast(PersonInfoActivity.this, msg);
                    }
                });
    }
}
