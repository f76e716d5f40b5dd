package com.mirazo.center;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.mirazo.BaseActivity;
import com.mirazo.R;
import com.mirazo.util.DisplayUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
	}

	private void initViews() {
		initTitleBar("", null, -1, null);
		findViewById(R.id.id_tel).setOnClickListener(this);
		findViewById(R.id.id_phone).setOnClickListener(this);
	}
	
	private void showCallDialog() {
		com.b.a.a.a.c dialog = com.b.a.a.a.c.a((Context) this);
		dialog.a((CharSequence) "客服电话：")
			.b(getResources().getColor(R.color.common_text_primary_dark))
			.a(getResources().getColor(R.color.common_primary_dark))
			.b((CharSequence) getResources().getString(R.string.company_phone))
			.c("#FF333333").e(Color.WHITE).a(true).g(500)
			.a(com.b.a.a.a.b.SlideBottom)
			.c((CharSequence) "返回")
			.d((CharSequence) "拨号")
			.a(null, this)
			.a(new DialogBackListener(this, dialog))
			.b(new DialCallListener(this, dialog))
			.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tel:
			// 拨打号码
			DisplayUtils.callPhone(this, getResources().getString(R.string.company_phone));
			break;
		case R.id.id_phone:
			// 显示拨打电话对话框
			showCallDialog();
			break;
		}
	}
}
