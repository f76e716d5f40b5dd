/*
 * Collects a new passenger's name, ID type and ID number, then saves it through one of two back
 * ends chosen by QmpApplication.loginStatus. onCreate inflates the shared passenger_detail layout,
 * initViews finds the three inputs and wires the type row, and initData reads the user id and
 * builds the PassengerBiz. The head bar's save action runs submit. submit sends ChinaRailway
 * sessions to submitChinaRailway and every other status to passengerBiz.addPassenger. The ID type
 * is set only by the picker dialog, which writes the chosen label into identifyTypeText. Either
 * path shows loadingBar while the request runs, hides it in every callback, and returns RESULT_OK
 * on success.
 */
package com.mirazo.trainticket.passenger;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.IResult;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class PassengerAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private RelativeLayout identifyTypeLayout;
    /**
     * Holds the ID type label picked in the dialog. Both submit paths read its text as the type,
     * and empty text stops the save.
     */
    TextView identifyTypeText;
    private EditText identifyNumberEdit;

    ProgressBar loadingBar;

    private PassengerBiz passengerBiz;

    /**
     * Read in initData from the stored user info and passed with each PassengerBiz request.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_detail);
        initViews();
        initData();
    }

    private void initViews() {
        // This activity is passed as the head bar's listener, and onClick treats an id_right_text
        // click as save.
        setHeadBar("添加乘客信息", "保存", -1, this);
        nameEdit = (EditText) findViewById(R.id.id_passenger_name_text);
        identifyTypeLayout = (RelativeLayout) findViewById(R.id.id_identify_type);
        identifyTypeText = (TextView) findViewById(R.id.id_identify_type_text);
        identifyNumberEdit = (EditText) findViewById(R.id.id_identify_number_text);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        // Tapping the type row opens the picker dialog. Nothing else changes the type label.
        identifyTypeLayout.setOnClickListener(this);
    }

    private void initData() {
        final UserBiz userBiz = new UserBiz(getApplicationContext());
        userId = userBiz.getUserInfo().get("userid");
        // Only a Qmp login requires a user id. finish() does not return from this method, so
        // passengerBiz is still created below.
        if (QmpApplication.loginStatus == LoginStatus.Qmp) {
            if (TextUtils.isEmpty(userId)) finish();
        }
        passengerBiz = new PassengerBiz(getApplicationContext());
    }

    private void submit() {
        // ChinaRailway sessions validate and build their own request in submitChinaRailway. Every
        // other login status uses the form checks below.
        if (QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
            submitChinaRailway();
        } else {
            Map<String, String> map = new HashMap<>();
            String name = nameEdit.getText().toString();
            String identify = identifyTypeText.getText().toString();
            String identifyNumber = identifyNumberEdit.getText().toString();
            // Checks run in the order name, type, number, and only the first empty field is
            // reported. Nothing is sent until all three have text.
            if (TextUtils.isEmpty(name)) {
                T.showShortToast(this, "乘客姓名不能为空");
            } else if (TextUtils.isEmpty(identify)) {
                T.showShortToast(this, "请选择证件类型");
            } else if (TextUtils.isEmpty(identifyNumber)) {
                T.showShortToast(this, "证件号码不能为空");
            } else {
                map.put("name", name);
                // identifyType carries the label text as shown in the form, not a type code.
                map.put("identifyType", identify);
                map.put("identify", identifyNumber);
                loadingBar.setVisibility(View.VISIBLE);
                passengerBiz.addPassenger(userId, map, new OnRequestSendListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loadingBar.setVisibility(View.GONE);
                        // A positive errorCode is handled as success: the caller gets RESULT_OK
                        // and the screen closes with the back animation. Zero or below keeps the
                        // screen open and shows errorMessage, or "未知错误" when it is empty.
                        if (errorCode > 0) {
                            setResult(RESULT_OK);
                            finish();
                            startBackAnimation();
                        } else {
                            T.showShortToast(PassengerAddActivity.this, TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
                        }
                    }

                    @Override
                    public void onSend(Context context, String message) {
                        // onSend only hides the loader and shows the message. The screen stays
                        // open and no result is set.
                        loadingBar.setVisibility(View.GONE);
                        T.showShortToast(context, message);
                    }
                });
            }
        }
    }

    /**
     * Runs the same three empty checks in the same order, turns the type label into a code, and
     * sends fixed country_code "CN" and passenger_type "1".
     */
    private void submitChinaRailway() {
        String name = nameEdit.getText().toString();
        String identifyTypeName = identifyTypeText.getText().toString();
        String identifyNumber = identifyNumberEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            T.showShortToast(PassengerAddActivity.this, "乘客姓名不能为空");
        } else if (TextUtils.isEmpty(identifyTypeName)) {
            T.showShortToast(PassengerAddActivity.this, "请选择证件类型");
        } else if (TextUtils.isEmpty(identifyNumber)) {
            T.showShortToast(PassengerAddActivity.this, "证件号码不能为空");
        } else {
            // Maps the picked type name to a code. Any text not listed keeps the default "1", the
            // same code as 身份证. For example "护照" gives "B" and "港澳通行证" gives "C".
            String identifyTypeCode = "1";
            if ("身份证".equals(identifyTypeName)) {
                identifyTypeCode = "1";
            } else if ("台湾通行证".equals(identifyTypeName)) {
                identifyTypeCode = "G";
            } else if ("港澳通行证".equals(identifyTypeName)) {
                identifyTypeCode = "C";
            } else if ("护照".equals(identifyTypeName)) {
                identifyTypeCode = "B";
            }

            Map<String, String> map = new HashMap<>();
            map.put("passenger_name", name);
            map.put("country_code", "CN");
            map.put("passenger_id_no", identifyNumber);
            map.put("passenger_id_type_code", identifyTypeCode);
            map.put("passenger_type", "1");
            loadingBar.setVisibility(View.VISIBLE);
            ChinaRailwayBiz.getInstance(this).addPassenger(TAG, map, new IResult() {
                @Override
                public void onHandError(VolleyError errorResult) {
                    loadingBar.setVisibility(View.GONE);
                    // onHandError covers Volley transport errors, which VolleyErrorHelper turns
                    // into display text.
                    T.showShortToast(PassengerAddActivity.this, VolleyErrorHelper.getMessage(errorResult, PassengerAddActivity.this));
                }

                @Override
                public void onSucceed(Object data) {
                    loadingBar.setVisibility(View.GONE);
                    T.showShortToastRes(PassengerAddActivity.this, R.string.add_succeed);
                    // RESULT_OK is set before finish so the calling screen sees the add.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(Object errData) {
                    loadingBar.setVisibility(View.GONE);
                    // errData is cast to String, so this callback expects a String payload.
                    T.showShortToast(PassengerAddActivity.this, (String) errData);
                }
            });
        }
    }

    /**
     * Inflates the four-option layout and gives all four options one listener. That listener
     * copies the tapped item's text into identifyTypeText and closes the dialog. This text is what
     * submit later validates and, for ChinaRailway, maps to a code.
     */
    private void showIdentifyTypeDialog() {
        final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(this);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.idengtify_type_view, identifyTypeLayout, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identify = ((TextView) v).getText().toString();
                identifyTypeText.setText(identify);
                builder.dismiss();
            }
        };
        TextView identify1 = (TextView) layout.findViewById(R.id.id_identify_1);
        TextView identify2 = (TextView) layout.findViewById(R.id.id_identify_2);
        TextView identify3 = (TextView) layout.findViewById(R.id.id_identify_3);
        TextView identify4 = (TextView) layout.findViewById(R.id.id_identify_4);
        identify1.setOnClickListener(listener);
        identify2.setOnClickListener(listener);
        identify3.setOnClickListener(listener);
        identify4.setOnClickListener(listener);
        // Button1 ("返   回") and a tap outside both close the dialog without changing the current
        // choice.
        builder.withTitle("证件类型")
                .withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
                .withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage(null)
                .withMessageColor("#FFFFFFFF")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("返   回")
                .setCustomView(layout, identifyTypeLayout.getContext())
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // A head-bar click saves and a type-row click opens the picker. Any other id is ignored.
        switch (v.getId()) {
            case R.id.id_right_text:
                submit();
                break;
            case R.id.id_identify_type:
                showIdentifyTypeDialog();
                break;
        }
    }
}
