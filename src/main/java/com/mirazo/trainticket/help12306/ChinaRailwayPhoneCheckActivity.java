/*
 * Loads the phone number bound to the account and its check status through getBindTelInfo, fills
 * the number field and shows a checked or unchecked tip. The check button first runs checkLogin
 * with the loading view and TAG. Its loginSucceed callback validates the entered number and code.
 * It then calls checkPhone when the number is unchecked, or editTel with the stored password when
 * a checked number has changed. The activity is registered with EventBus from onCreate to
 * onDestroy, so a LoginSucceedEvent carrying this TAG runs its callback on the main thread.
 */
package com.mirazo.trainticket.help12306;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.IResult;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.util.Map;

import de.greenrobot.event.EventBus;

public class ChinaRailwayPhoneCheckActivity extends BaseActivity
		implements View.OnClickListener {
	/**
	 * Number reported by the server; a checked account compares it with the input to reject an
	 * unchanged number.
	 */
	String originPhoneNum;
	/**
	 * Chooses between editTel when true and checkPhone when false.
	 */
	boolean isChecked = false;
	EditText phoneNum, checkCode;
	View load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events stop once the screen is gone.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_china_railway_phone_check);
		setTilte(getString(R.string.phone_check));
		setLeftButton(null);
		final TextView phoneCheckedTip = (TextView) findViewById(R.id.phone_checked_tip);
		phoneNum = (EditText) findViewById(R.id.phone_num);
		checkCode = (EditText) findViewById(R.id.check_code);
		load = findViewById(R.id.id_loading);
		Button check = (Button) findViewById(R.id.phone_check);
		check.setOnClickListener(this);
		// The loader stays visible until one of the getBindTelInfo callbacks hides it.
		load.setVisibility(View.VISIBLE);
		ChinaRailwayBiz.getInstance(this).getBindTelInfo(this, new IResult() {
			
			@Override
			public void onHandError(VolleyError err) {
				load.setVisibility(View.GONE);
				T.showShortToast(ChinaRailwayPhoneCheckActivity.this, VolleyErrorHelper.getMessage(err, ChinaRailwayPhoneCheckActivity.this));
			}
			
			@Override
			public void onSucceed(Object result) {
				load.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				Map<String, String> phoneMap = (Map<String, String>)result;
				originPhoneNum = phoneMap.get("phoneNum");
				phoneNum.setText(originPhoneNum);
				// Only the exact string "true" counts as checked; any other value, or a missing
				// one, means unchecked.
				isChecked = "true".equals(phoneMap.get("checkStatus"));
				if (isChecked) {
					// A checked account with an empty number gets no tip from this code.
					if (originPhoneNum != null && !TextUtils.isEmpty(originPhoneNum)) {
						phoneCheckedTip.setVisibility(View.VISIBLE);
						phoneCheckedTip.setText(String.format(getString(R.string.phone_checked_tip), originPhoneNum));
					}
				}else {
					phoneCheckedTip.setVisibility(View.VISIBLE);
					phoneCheckedTip.setText(R.string.phone_unchecked_tip);
				}
				
			}
			
			@Override
			public void onFailed(Object result) {
				load.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(LoginSucceedEvent event) {
        // The == check compares references, so only an event carrying this same TAG object runs
        // the stored callback.
        if (TAG == event.getCallBackEvent().getTag()) {
            event.getCallBackEvent().getLoginSucceed().loginSucceed();
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**
		 * 验证绑定
		 */
		case R.id.phone_check:
			// TAG is the value onEventMainThread matches against incoming events, and load is
			// handed over with it.
			ChinaRailwayBiz.getInstance(this).checkLogin(this, new ILoginSucceed() {

				@Override
				public void loginSucceed() {
					String mobile = phoneNum.getText().toString();
					if (TextUtils.isEmpty(mobile)) {
						T.showShortToastRes(ChinaRailwayPhoneCheckActivity.this, R.string.mobile_tip);
						return;
					}
					final String rand = checkCode.getText().toString();
					if (TextUtils.isEmpty(rand)) {
						T.showShortToastRes(ChinaRailwayPhoneCheckActivity.this, R.string.veritify_code_tip);
						return;
					}
					if (isChecked) {//修改验证
						if (originPhoneNum.equals(mobile)) {
							T.showShortToastRes(ChinaRailwayPhoneCheckActivity.this, R.string.phone_has_checked);
						}else {
							load.setVisibility(View.VISIBLE);
							SharedPreferences preferences = getSharedPreferences("12306_account", Context.MODE_PRIVATE);
							// The password saved in the "12306_account" preferences goes to
							// editTel, or an empty string if none is stored.
							String pwd = preferences.getString("password", "");
							ChinaRailwayBiz.getInstance(ChinaRailwayPhoneCheckActivity.this).editTel(ChinaRailwayPhoneCheckActivity.this, new IResult() {
								
								@Override
								public void onSucceed(Object result) {
									load.setVisibility(View.GONE);
									// Finishing first still lets the toast show, because the toast
									// is created from the activity's context right after.
									finish();
									T.showShortToastRes(ChinaRailwayPhoneCheckActivity.this, R.string.check_succeed);
								}
								
								@Override
								public void onHandError(VolleyError err) {
									load.setVisibility(View.GONE);
									T.showShortToast(ChinaRailwayPhoneCheckActivity.this, VolleyErrorHelper.getMessage(err, ChinaRailwayPhoneCheckActivity.this));
								}
								
								@Override
								public void onFailed(Object result) {
									load.setVisibility(View.GONE);
									String message = (String)result;
									// A null or empty server message falls back to the generic
									// check_failed text.
									if (TextUtils.isEmpty(message)) {
										T.showShortToastRes(ChinaRailwayPhoneCheckActivity.this, R.string.check_failed);
									}else {
										T.showShortToast(ChinaRailwayPhoneCheckActivity.this, message);
									}
								}
							}, mobile, pwd, rand);
						}
					}else {//首次验证
						load.setVisibility(View.VISIBLE);
						ChinaRailwayBiz.getInstance(ChinaRailwayPhoneCheckActivity.this).checkPhone(ChinaRailwayPhoneCheckActivity.this, new IResult() {
							
							@Override
							public void onSucceed(Object result) {
								load.setVisibility(View.GONE);
								finish();
								T.showShortToastRes(ChinaRailwayPhoneCheckActivity.this, R.string.check_succeed);
							}
							
							@Override
							public void onHandError(VolleyError err) {
								load.setVisibility(View.GONE);
								T.showShortToast(ChinaRailwayPhoneCheckActivity.this, VolleyErrorHelper.getMessage(err, ChinaRailwayPhoneCheckActivity.this));
							}
							
							@Override
							public void onFailed(Object result) {
								load.setVisibility(View.GONE);
								String message = (String)result;
								// Unlike the editTel path, the server message is shown as it is,
								// with no fallback text.
								T.showShortToast(ChinaRailwayPhoneCheckActivity.this, message);
							}
						}, mobile, rand);
					}
				}
			}, load, TAG);
			break;

		default:
			break;
		}
	}

}
