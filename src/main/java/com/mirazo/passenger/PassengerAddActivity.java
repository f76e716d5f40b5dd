/*
 * Lets a signed-in user enter a new passenger's name, ID type and ID number and send them to the
 * passenger service. onCreate builds the views and then reads the session, which sets the user id
 * and the PassengerBiz that submit needs. Taps reach onClick: the header's right text triggers
 * submit, and the ID-type row opens a dialog whose item and back-button listeners receive both
 * this activity and the dialog. submit shows the progress bar before handing the request to
 * AddPassengerCallback.
 */
package com.mirazo.passenger;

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

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.T;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.user.biz.UserBiz;

import java.util.HashMap;
import java.util.Map;

public class PassengerAddActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private RelativeLayout identifyTypeLayout;
	TextView identifyTypeText;
	private EditText identifyNumberEdit;
	ProgressBar progressBar;
	private String userId;
	private PassengerBiz passengerApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_detail);
		initViews();
		loadUserData();
	}

	private void initViews() {
		// The right-hand header text is wired to this activity, so its taps arrive in onClick as
		// id_right_text and start submit.
		setHeadBar("添加乘客信息", "保存", -1, this);
		
		nameEdit = (EditText) findViewById(R.id.id_passenger_name_text);
		identifyTypeLayout = (RelativeLayout) findViewById(R.id.id_identify_type);
		identifyTypeText = (TextView)findViewById(R.id.id_identify_type_text);
		identifyNumberEdit = (EditText)findViewById(R.id.id_identify_number_text);
		progressBar = (ProgressBar)findViewById(R.id.id_loading);
		identifyTypeLayout.setOnClickListener(this);
	}

	/**
	 * Reads the user id from the stored session and creates the PassengerBiz used by submit; an
	 * empty id ends the activity.
	 */
	private void loadUserData() {
		UserBiz userSession = new UserBiz(getApplicationContext());
		Map<?, ?> session = userSession.getUserInfo();
		userId = (String) session.get("userid");
		if (TextUtils.isEmpty(userId)) {
			finish();
		}
		passengerApi = new PassengerBiz(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_right_text:
			submit();
			break;
		case R.id.id_identify_type:
			showIdentifyTypeDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the fields in order: name, then ID type, then ID number. The first empty one shows
	 * its toast and nothing is sent; for example, a filled name with no ID type only shows the
	 * ID-type toast.
	 */
	private void submit() {
		Map<String,String> params = new HashMap<String, String>();
		String name = nameEdit.getText().toString();
		String identifyType = identifyTypeText.getText().toString();
		String identifyNumber = identifyNumberEdit.getText().toString();
		if(TextUtils.isEmpty(name)){
			T.showShortToast(PassengerAddActivity.this, "乘客姓名不能为空");
		}else if(TextUtils.isEmpty(identifyType)){
			T.showShortToast(PassengerAddActivity.this, "请选择证件类型");
		}else if(TextUtils.isEmpty(identifyNumber)){
			T.showShortToast(PassengerAddActivity.this, "证件号码不能为空");
		}else {
			// The ID number goes under the key "identify" and the type's displayed text under
			// "identifyType".
			params.put("name", name);
			params.put("identifyType", identifyType);
			params.put("identify", identifyNumber);
			progressBar.setVisibility(View.VISIBLE);
			passengerApi.addPassenger(userId, params, new AddPassengerCallback(PassengerAddActivity.this));
		}
		
	}
	
	/**
	 * The picker's four entries share one IdentifyTypeClickListener holding this activity and the
	 * dialog.
	 */
	private void showIdentifyTypeDialog(){
		NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
		// Inflating with the row as parent but attach set to false applies its layout params
		// without adding the view to the row.
		LinearLayout container = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.idengtify_type_view, identifyTypeLayout,false);
				
		IdentifyTypeClickListener listener = new IdentifyTypeClickListener(this,dialog);
				
		TextView identify_1 = (TextView) container.findViewById(R.id.id_identify_1);
		TextView identify_2 = (TextView) container.findViewById(R.id.id_identify_2);
		TextView identify_3 = (TextView) container.findViewById(R.id.id_identify_3);
		TextView identify_4 = (TextView) container.findViewById(R.id.id_identify_4);
		
		identify_1.setOnClickListener(listener);
		identify_2.setOnClickListener(listener);
		identify_3.setOnClickListener(listener);
		identify_4.setOnClickListener(listener);
		
		// The dialog has no message, only the custom picker view, and a single back button handled
		// by IdentifyDialogListener.
		dialog.withTitle("证件类型").withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
				.withDividerColor(getResources().getColor(R.color.common_primary_dark))
				.withMessage(null).withMessageColor("#FFFFFFFF").withDialogColor(Color.WHITE).isCancelableOnTouchOutside(true)
				.withDuration(500).withEffect(Effectstype.RotateBottom).withButton1Text("返   回")
				.setCustomView(container, identifyTypeLayout.getContext()).setButton1Click( new IdentifyDialogListener(this, dialog)).show();
	}
}
