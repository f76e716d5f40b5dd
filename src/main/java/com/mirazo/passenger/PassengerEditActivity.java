/*
 * Edits or deletes a passenger handed in through the intent's "passenger" extra, reusing the
 * add-passenger layout with its submit and delete buttons made visible. loadData copies that
 * passenger into the fields and reads the session's user id and PassengerBiz, which save and the
 * delete path rely on. onClick sends each tap to save, the delete confirmation, or the ID-type
 * picker. Each dialog gets listener objects holding this activity and the dialog:
 * EditIdentifyTypeClickListener for picking a type, and DeleteCancelListener or
 * DeleteConfirmListener for the two delete buttons.
 */
package com.mirazo.passenger;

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

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.T;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.user.biz.UserBiz;

import java.util.HashMap;
import java.util.Map;

public class PassengerEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText nameEdit;
	private RelativeLayout identifyTypeLayout;
	TextView identifyTypeText;
	private EditText identifyNumberEdit;
	private Button submitButton;
	private Button deleteButton;
	ProgressBar progressBar;
	String userId;
	/**
	 * The passenger from the intent; its id tells modifyPassenger which record to change.
	 */
	Passenger passenger;
	PassengerBiz passengerApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.passenger_detail);
		super.onCreate(savedInstanceState);
		initViews();
		loadData();
	}

	private void initViews() {
		// No right-hand header action here; saving goes through the separate submit button.
		setHeadBar("编辑乘客信息", null, -1, null);

		nameEdit = (EditText) findViewById(R.id.id_passenger_name_text);
		identifyTypeLayout = (RelativeLayout) findViewById(R.id.id_identify_type);
		identifyTypeText = (TextView) findViewById(R.id.id_identify_type_text);
		identifyNumberEdit = (EditText) findViewById(R.id.id_identify_number_text);
		submitButton = (Button) findViewById(R.id.id_submit);
		deleteButton = (Button) findViewById(R.id.id_delete);
		progressBar = (ProgressBar) findViewById(R.id.id_loading);
		identifyTypeLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// The shared layout keeps these buttons hidden for the add screen, so the edit screen
		// turns them on.
		submitButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the fields from the passed passenger when there is one, then gets the user id from the
	 * session; an empty id ends the activity.
	 */
	private void loadData() {
		passenger = getIntent().getParcelableExtra("passenger");
		if (passenger != null) {
			nameEdit.setText(passenger.getName());
			identifyTypeText.setText(passenger.getIdentifyTypeName());
			identifyNumberEdit.setText(passenger.getIdentifyNo());
		}
		UserBiz userSession = new UserBiz(getApplicationContext());
		Map<?, ?> session = userSession.getUserInfo();
		userId = (String) session.get("userid");
		if (TextUtils.isEmpty(userId)) {
			finish();
		}
		passengerApi = new PassengerBiz(getApplicationContext());
	}

	

	/**
	 * Validates in the same order as the add screen: name, ID type, then ID number, with the first
	 * empty field showing a toast and stopping the save.
	 */
	private void save() {
		Map<String, String> params = new HashMap<String, String>();
		String name = nameEdit.getText().toString();
		String identifyType = identifyTypeText.getText().toString();
		String identifyNumber = identifyNumberEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			T.showShortToast(PassengerEditActivity.this, "乘客姓名不能为空");
		} else if (TextUtils.isEmpty(identifyType)) {
			T.showShortToast(PassengerEditActivity.this, "请选择证件类型");
		} else if (TextUtils.isEmpty(identifyNumber)) {
			T.showShortToast(PassengerEditActivity.this, "证件号码不能为空");
		} else {
			// Unlike adding, the request also carries the passenger's "id" taken from the intent.
			params.put("id", passenger.getId());
			params.put("name", name);
			params.put("identifyType", identifyType);
			params.put("identify", identifyNumber);
			// The progress bar is shown before the asynchronous modify call, whose result goes to
			// EditPassengerCallback.
			progressBar.setVisibility(View.VISIBLE);
			passengerApi.modifyPassenger(userId, params,
					new EditPassengerCallback(PassengerEditActivity.this));
		}

	}
	
	/**
	 * Asks for confirmation before deleting: button one cancels and button two confirms, each
	 * through its own listener that also holds the dialog.
	 */
	private void confirmDelete(){
		NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
		dialog.withTitle("提示").withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
				.withDividerColor(getResources().getColor(R.color.common_primary_dark))
				.withMessage("您确定删除此乘客信息？").withMessageColor("#FF333333").withDialogColor(Color.WHITE).isCancelableOnTouchOutside(true)
				.withDuration(500).withEffect(Effectstype.SlideBottom).withButton1Text("取消").withButton2Text("确定")
				.setButton1Click(new DeleteCancelListener(this, dialog))
				.setButton2Click(new DeleteConfirmListener(this, dialog)).show();
		
	}

	/**
	 * Builds the same four-entry ID-type picker as the add screen, with listeners bound to this
	 * edit activity.
	 */
	private void showIdentifyTypeDialog() {
		NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
		LinearLayout container = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.idengtify_type_view, identifyTypeLayout,
						false);

		EditIdentifyTypeClickListener listener = new EditIdentifyTypeClickListener(
				this, dialog);

		TextView identify_1 = (TextView) container
				.findViewById(R.id.id_identify_1);
		TextView identify_2 = (TextView) container
				.findViewById(R.id.id_identify_2);
		TextView identify_3 = (TextView) container
				.findViewById(R.id.id_identify_3);
		TextView identify_4 = (TextView) container
				.findViewById(R.id.id_identify_4);

		identify_1.setOnClickListener(listener);
		identify_2.setOnClickListener(listener);
		identify_3.setOnClickListener(listener);
		identify_4.setOnClickListener(listener);

		dialog.withTitle("证件类型")
				.withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
				.withDividerColor(getResources().getColor(R.color.common_primary_dark))
				.withMessage(null).withMessageColor("#FFFFFFFF").withDialogColor(Color.WHITE).isCancelableOnTouchOutside(true).withDuration(500)
				.withEffect(Effectstype.RotateBottom).withButton1Text("返   回")
				.setCustomView(container, identifyTypeLayout.getContext())
				.setButton1Click(new EditIdentifyDialogListener(this, dialog)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_submit:
			save();
			break;
		case R.id.id_identify_type:
			showIdentifyTypeDialog();
			break;
		case R.id.id_delete:
			confirmDelete();
			break;
		default:
			break;
		}
	}
}
