/*
 * Shows an existing passenger, passed in the intent as the Parcelable extra "passenger", and lets
 * the user change or delete it through one of two back ends chosen by QmpApplication.loginStatus.
 * initViews reads the passenger and uses its totalTimes value to decide whether the form is
 * editable. initData fills the form and keeps the loaded name, type code and number as the old
 * values. Outside ChinaRailway it also reads the user id and builds PassengerBiz. submit validates
 * once, then calls either submitChinaRailway, which sends old and new values, or
 * passengerBiz.modifyPassenger. Delete goes through a confirm dialog to
 * deletePassengerChinaRailway or passengerBiz.deletePassenger. Successful changes return RESULT_OK
 * and close the screen.
 */
package com.mirazo.trainticket.passenger;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class PassengerEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private RelativeLayout identifyTypeLayout;
    /**
     * Starts as the passenger's type name and changes only through the picker dialog. submit sends
     * its text as the type label, or maps it to a code for ChinaRailway.
     */
    TextView identifyTypeText;
    private EditText identifyNumberEdit;

    private Button submitButton;
    private Button deleteButton;

    ProgressBar loadingBar;

    /**
     * Set only when the login status is not ChinaRailway. The ChinaRailway paths never read it.
     */
    PassengerBiz passengerBiz;

    /**
     * Set together with passengerBiz and under the same login-status test.
     */
    String userId;
    /**
     * The passenger being edited. initViews reads it before initData's null check, so the intent
     * must carry the "passenger" extra.
     */
    Passenger passenger;

    /**
     * These three are captured once in initData and not changed later, so they describe the record
     * as it was loaded.
     */
    private String oldPassengerName;//旧passenger_name
    private String oldIdentifyTypeCode;//旧passenger_id_type_code
    private String oldIdentifyNumber;//旧passenger_id_no

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before BaseActivity's onCreate runs. initViews must come before
        // initData, which writes into the views that initViews finds.
        setContentView(R.layout.passenger_detail);
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        // The passenger is read before any view lookup because its status decides how the views
        // are set up below.
        passenger = getIntent().getParcelableExtra("passenger");
        // The check status tested for editability is kept in totalTimes.
        boolean isEditable = isEditableStatus(passenger.getTotalTimes());
        // Unlike the add screen, null text and a null listener are passed here. Saving goes
        // through the id_submit button instead.
        setHeadBar("编辑乘客信息", null, -1, null);
        nameEdit = (EditText) findViewById(R.id.id_passenger_name_text);
        identifyTypeLayout = (RelativeLayout) findViewById(R.id.id_identify_type);
        identifyTypeText = (TextView) findViewById(R.id.id_identify_type_text);
        identifyNumberEdit = (EditText) findViewById(R.id.id_identify_number_text);
        submitButton = (Button) findViewById(R.id.id_submit);
        deleteButton = (Button) findViewById(R.id.id_delete);
        // Delete is wired before the editability check, so it works for read-only passengers too.
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.VISIBLE);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);

        // Read-only passenger: fields are disabled, the type row gets no click listener, and
        // submit is hidden. The delete button is shown and wired in both cases.
        if (!isEditable) {
            nameEdit.setEnabled(false);
            identifyNumberEdit.setEnabled(false);
            identifyTypeLayout.setEnabled(false);
            submitButton.setVisibility(View.GONE);
        } else {
            identifyTypeLayout.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    // Passengers marked with 93, 95, 97 or 99 can't be edited
    private boolean isEditableStatus(String checkStatus) {
        // Null, empty or any other value counts as editable. For example, "93" gives false, while
        // "92" or null gives true, since "93".equals(null) is false.
        return !"93".equals(checkStatus)
                && !"95".equals(checkStatus)
                && !"97".equals(checkStatus)
                && !"99".equals(checkStatus);
    }

    private void initData() {
        // With no passenger the form stays blank and the old values stay null.
        if (passenger != null) {
            nameEdit.setText(passenger.getName());
            identifyTypeText.setText(passenger.getIdentifyTypeName());
            identifyNumberEdit.setText(passenger.getIdentifyNo());

            oldPassengerName = passenger.getName();
            oldIdentifyNumber = passenger.getIdentifyNo();
            // The old values come from the passenger as loaded, not from the form, so later edits
            // don't change them. submitChinaRailway sends them under the old_* keys.
            oldIdentifyTypeCode = passenger.getIdentifyTypeCode();
        }
        // userId and passengerBiz are set for every status but ChinaRailway, the same test as the
        // branches that use them.
        if (QmpApplication.loginStatus != LoginStatus.ChinaRailway) {
            final UserBiz userBiz = new UserBiz(getApplicationContext());
            userId = userBiz.getUserInfo().get("userid");
            // finish() doesn't return from this method, so passengerBiz is still built below.
            if (TextUtils.isEmpty(userId)) {
                finish();
            }
            passengerBiz = new PassengerBiz(getApplicationContext());
        }
    }

    /**
     * Unlike the add screen, the three empty checks run once here for both back ends, in the order
     * name, type, number. Only the first empty field is shown.
     */
    private void submit() {
        String name = nameEdit.getText().toString();
        String identify = identifyTypeText.getText().toString();
        String identifyNumber = identifyNumberEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            T.showShortToast(this, "乘客姓名不能为空");
        } else if (TextUtils.isEmpty(identify)) {
            T.showShortToast(this, "请选择证件类型");
        } else if (TextUtils.isEmpty(identifyNumber)) {
            T.showShortToast(this, "证件号码不能为空");
        } else {
            if (QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
                submitChinaRailway(identify, identifyNumber, name);
            } else {
                Map<String, String> map = new HashMap<>();
                // The passenger's id picks which record PassengerBiz changes. The type is sent as
                // its label text, not a code.
                map.put("id", passenger.getId());
                map.put("name", name);
                map.put("identifyType", identify);
                map.put("identify", identifyNumber);
                loadingBar.setVisibility(View.VISIBLE);
                passengerBiz.modifyPassenger(userId, map, new OnRequestSendListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loadingBar.setVisibility(View.GONE);
                        // A positive errorCode is handled as success: RESULT_OK, close, back
                        // animation. Zero or below shows errorMessage, or "未知错误" when it is empty.
                        if (errorCode > 0) {
                            setResult(RESULT_OK);
                            finish();
                            startBackAnimation();
                        } else {
                            T.showShortToast(PassengerEditActivity.this, TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
                        }
                    }

                    @Override
                    public void onSend(Context context, String message) {
                        // onSend only hides the loader and shows the message. The screen stays
                        // open.
                        loadingBar.setVisibility(View.GONE);
                        T.showShortToast(context, message);
                    }
                });
            }
        }
    }

    /**
     * Sends the old name, type code and number next to the new values, with fixed country_code
     * "CN" and passenger_type "1". The loader is shown before the request, and every callback
     * below hides it.
     */
    private void submitChinaRailway(String identifyType, String identifyNumber, String name) {
        loadingBar.setVisibility(View.VISIBLE);
        // Only the new label needs mapping. oldIdentifyTypeCode is already a code taken from the
        // loaded passenger.
        String identifyTypeCode = toIdentifyTypeCode(identifyType);
        Map<String, String> map = new HashMap<>();
        map.put("old_passenger_name", oldPassengerName);
        map.put("old_passenger_id_type_code", oldIdentifyTypeCode);
        map.put("old_passenger_id_no", oldIdentifyNumber);
        map.put("passenger_id_type_code", identifyTypeCode);
        map.put("country_code", "CN");
        map.put("passenger_id_no", identifyNumber);
        map.put("passenger_type", "1");
        map.put("passenger_name", name);
        ChinaRailwayBiz.getInstance(PassengerEditActivity.this).editPassenger(TAG, map, new IResult() {
            @Override
            public void onHandError(VolleyError errorResult) {
                loadingBar.setVisibility(View.GONE);
                // Volley transport errors are turned into display text by VolleyErrorHelper.
                T.showShortToast(PassengerEditActivity.this, VolleyErrorHelper.getMessage(errorResult, PassengerEditActivity.this));

            }

            @Override
            public void onSucceed(Object data) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToastRes(PassengerEditActivity.this, R.string.edit_succeed);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Object errData) {
                loadingBar.setVisibility(View.GONE);
                // errData is cast to String. A null or empty value falls back to the edit_failed
                // string resource.
                String content = (String) errData;
                if (TextUtils.isEmpty(content)) {
                    T.showShortToastRes(PassengerEditActivity.this, R.string.edit_failed);
                } else {
                    T.showShortToast(PassengerEditActivity.this, content);
                }
            }
        });
    }

    /**
     * Returns the ChinaRailway type code for a label. Only an exact match of one of the four names
     * changes the default, and null input returns "1".
     */
    private String toIdentifyTypeCode(String identifyType) {
        // Any name not listed keeps "1", the same as 身份证. For example "台湾通行证" gives "G" and "护照"
        // gives "B".
        String identifyTypeCode = "1";
        if ("身份证".equals(identifyType)) {
            identifyTypeCode = "1";
        } else if ("台湾通行证".equals(identifyType)) {
            identifyTypeCode = "G";
        } else if ("港澳通行证".equals(identifyType)) {
            identifyTypeCode = "C";
        } else if ("护照".equals(identifyType)) {
            identifyTypeCode = "B";
        }
        return identifyTypeCode;
    }


    /**
     * Asks for confirmation. Only button 2 ("确定") runs a delete, while "取消" or a tap outside just
     * closes the dialog.
     */
    private void showDeleteDialog() {
        final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(this);
        builder.withTitle("提示").withTitleColor(Color.WHITE).withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage("您确定删除此乘客信息？")
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(Effectstype.SlideBottom)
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
                        // The dialog closes before any request starts or any refusal toast is
                        // shown.
                        builder.dismiss();
                        if (QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
                            // A ChinaRailway passenger whose extra is "Y" is refused with
                            // can_not_delete_yourself, and no request is sent.
                            if ("Y".equals(passenger.getExtra())) {
                                T.showShortToastRes(PassengerEditActivity.this, R.string.can_not_delete_yourself);
                            } else {
                                // The loader is shown here rather than inside
                                // deletePassengerChinaRailway, so that method relies on its caller
                                // having shown it.
                                loadingBar.setVisibility(View.VISIBLE);
                                deletePassengerChinaRailway();
                            }
                        } else {
                            // Deletes by user id and passenger id. As in submit, a positive
                            // errorCode in onError is treated as success.
                            passengerBiz.deletePassenger(userId, passenger.getId(), new OnRequestSendListener() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    loadingBar.setVisibility(View.GONE);
                                    if (errorCode > 0) {
                                        setResult(RESULT_OK);
                                        finish();
                                        startBackAnimation();
                                    } else {
                                        T.showShortToast(PassengerEditActivity.this, TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
                                    }
                                }

                                @Override
                                public void onSend(Context context, String message) {
                                    loadingBar.setVisibility(View.GONE);
                                    T.showShortToast(context, message);
                                }
                            });
                        }
                    }
                })
                .show();
    }

    /**
     * Identifies the record by the passenger's loaded number, type code and name, not by the form
     * fields. Unsaved edits therefore don't change which passenger is deleted. isUserSelf is
     * always sent as "N".
     */
    final void deletePassengerChinaRailway() {
        Map<String, String> map = new HashMap<>();
        map.put("isUserSelf", "N");
        map.put("passenger_id_no", passenger.getIdentifyNo());
        map.put("passenger_id_type_code", passenger.getIdentifyTypeCode());
        map.put("passenger_name", passenger.getName());
        ChinaRailwayBiz.getInstance(PassengerEditActivity.this).deletePassenger(TAG, map, new IResult() {
            @Override
            public void onHandError(VolleyError errorResult) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToast(PassengerEditActivity.this, VolleyErrorHelper.getMessage(errorResult, PassengerEditActivity.this));
            }

            @Override
            public void onSucceed(Object data) {
                loadingBar.setVisibility(View.GONE);
                T.showShortToastRes(PassengerEditActivity.this, R.string.delete_succeed);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Object errData) {
                loadingBar.setVisibility(View.GONE);
                // errData is cast to String. A null or empty value falls back to the delete_failed
                // string resource.
                String content = (String) errData;
                if (TextUtils.isEmpty(content)) {
                    T.showShortToastRes(PassengerEditActivity.this, R.string.delete_failed);
                } else {
                    T.showShortToast(PassengerEditActivity.this, content);
                }
            }
        });
    }

    /**
     * Works like the add screen's picker: the tapped item's text replaces identifyTypeText, and
     * submit maps or sends that text.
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
        // id_submit and id_identify_type reach here only for an editable passenger, because only
        // that branch of initViews registers this listener on them. id_delete is always wired.
        switch (v.getId()) {
            case R.id.id_delete:
                showDeleteDialog();
                break;
            case R.id.id_submit:
                submit();
                break;
            case R.id.id_identify_type:
                showIdentifyTypeDialog();
                break;
        }
    }

}
