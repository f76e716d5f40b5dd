/*
 * Shows a list dialog of payment modes, with a single WeChat entry, and passes the picked mode to
 * the caller's listener; pressing cancel reports nothing.
 */
package com.mirazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选择支付方式的对话框。
 */
public class PaymentDialog {
	/** 微信客户端支付 */
	public static final int PAY_WEIXIN = 0;

	public interface OnPayModeSelectListener {
		void onPayModeSelected(int payMode);
	}

	private final Context context;
	private final OnPayModeSelectListener listener;

	public PaymentDialog(Context context, OnPayModeSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void showDialog() {
		new AlertDialog.Builder(context).setTitle("选择支付方式")
				.setItems(new String[] { "微信支付" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the tapped item's index, so the single entry gives 0, the value
						// of PAY_WEIXIN; the dialog is dismissed before the listener runs.
						listener.onPayModeSelected(which);
					}
				}).setNegativeButton("取消", null).show();
	}
}
