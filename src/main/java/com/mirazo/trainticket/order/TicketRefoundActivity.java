/*
 * Collects a reason and refund type for a ticket whose id comes from the intent's "id" extra, then
 * submits a refund request. The radio group and reason box report changes through
 * RefundTypeCheckListener and ReasonTextWatcher. onClick closes the screen, opens the FAQ screen,
 * or validates and submits. submitRefund shows the progress bar and passes the ticket id, reason
 * and type to OrderBiz, with the result going to RefundCallback.
 */
package com.mirazo.trainticket.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.FAQActivity;
import com.mirazo.trainticket.order.biz.OrderBiz;
import com.mirazo.utils.T;

public class TicketRefoundActivity extends BaseActivity implements View.OnClickListener{
	Button confirmButton;
	private Button cancelButton;
	ProgressBar progressBar;
	private EditText reasonEdit;
	private String ticketId;
	private OrderBiz refundApi;
	/**
	 * Sent as the refund type on confirm; it starts as "0" if the radio group never reports a
	 * change.
	 */
	String refundType = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_refound);
		initViews();
		loadIntentData();
	}

	private void initViews() {
		setHeadBar("退票说明", "常见问题", -1, this);
		setLeftButton(this);
		confirmButton = (Button) findViewById(R.id.id_confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.id_cancel);
		cancelButton.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.id_loading);
		reasonEdit = (EditText) findViewById(R.id.id_edit);
		reasonEdit.addTextChangedListener(new ReasonTextWatcher(this));
		RadioGroup group = (RadioGroup)findViewById(R.id.id_container);
		group.setOnCheckedChangeListener(new RefundTypeCheckListener(this));
	}
	
	private void loadIntentData() {
		ticketId = getIntent().getStringExtra("id");
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button and the cancel button both just close the screen without sending
		// anything.
		case R.id.id_back:
		case R.id.id_cancel:
			finish();
			break;
		case R.id.id_right_text:
			final Intent intent = new Intent();
			intent.setClass(this,FAQActivity.class );
			startActivity(intent);
			break;
		case R.id.id_confirm:
			String reason = reasonEdit.getEditableText().toString();
			// An empty reason shows a toast and breaks out of the switch, so no request is made.
			if(TextUtils.isEmpty(reason)){
				T.showShortToast(TicketRefoundActivity.this, "请填写退票说明");
				break;
			}
			submitRefund(reason,refundType);
			
			break;
		default:
			break;
		}
	}	
	
	/**
	 * A new OrderBiz is created on each submission; the type is also given to RefundCallback along
	 * with this activity.
	 */
	private void submitRefund(String reason,String type){
		progressBar.setVisibility(View.VISIBLE);
		refundApi = new OrderBiz(getApplicationContext());
		refundApi.refundOrder(ticketId, reason,type, new RefundCallback(TicketRefoundActivity.this,type));
	}
	
	
	
}
