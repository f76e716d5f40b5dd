/*
 * Shows an about screen with two entries that both lead to calling the number in the company_phone
 * string. The id_tel entry dials at once through SystemUtils. The id_phone entry first opens a
 * slide-up dialog with back and dial buttons. The activity is the click listener for both views.
 */
package com.mirazo.center;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.SystemUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
	}

	private void initViews() {
		setHeadBar("", null, -1, null);
		findViewById(R.id.id_tel).setOnClickListener(this);
		findViewById(R.id.id_phone).setOnClickListener(this);
	}
	
	private void showCallDialog() {
		// The same dialog builder instance is passed into both button listeners, so each listener
		// acts on the dialog shown here.
		NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
		dialog.withTitle("客服电话：")
			.withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
			.withDividerColor(getResources().getColor(R.color.common_primary_dark))
			.withMessage(getResources().getString(R.string.company_phone))
			.withMessageColor("#FF333333").withDialogColor(Color.WHITE).isCancelableOnTouchOutside(true).withDuration(500)
			.withEffect(Effectstype.SlideBottom)
			.withButton1Text("返回")
			.withButton2Text("拨号")
			.setButton1Click(new DialogBackListener(this, dialog))
			.setButton2Click(new DialCallListener(this, dialog))
			.show();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the two registered in initViews fall through the switch
		// with no action.
		switch (v.getId()) {
		case R.id.id_tel:
			// 拨打号码
			SystemUtils.dialPhone(this, getResources().getString(R.string.company_phone));
			break;
		case R.id.id_phone:
			// 显示拨打电话对话框
			showCallDialog();
			break;
		}
	}
}
