/*
 * Shows one train ticket order, fetched by the id in the launching intent, and offers actions that
 * depend on its status. bindOrder sorts status codes into three layouts. A pending order gets
 * cancel and pay buttons and a countdown to the end of a 30 minute window from the order time.
 * Codes 91 to 93 get refund and share buttons, and any other code shows only its status text.
 * Payment goes either through PaymentRequest or through a Weixin prepay request run on an
 * AsyncTask. onResume reloads the order after a static flag on WXPayEntryActivity is set, and a
 * cancelled result from the refund screen also reloads it.
 */
package com.mirazo.trainticket.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.payment.PaymentRequest;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.order.adapter.OrderPassengerAdapter;
import com.mirazo.trainticket.order.bean.OrderDetail;
import com.mirazo.trainticket.order.biz.OrderBiz;
import com.mirazo.umeng.share.ShareBean;
import com.mirazo.umeng.share.SharePopupWindow;
import com.mirazo.utils.NetUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.help.CountDown;
import com.mirazo.weixinpay.WeixinPayUtils;
import com.mirazo.widget.PaymentDialog;
import com.mirazo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Made visible by loadOrder, cancelOrder and the refund reload before each request is sent.
	 */
	ProgressBar loadingBar;
	private LinearLayout contentLayout;
	private TextView remainTimeView;

	// 订单id
	String orderId;
	// 订单号
	private String orderNo;
	// 订单id
	private TextView orderIdView;
	// 下单时间
	private TextView orderTimeView;
	// 票号
	private TextView ticketNumberView;
	// 始发地
	private TextView originView;
	// 目的地
	private TextView destinationView;
	// 出发时间
	private TextView startTimeView;
	// 到达时间
	private TextView endTimeView;
	// 车次
	private TextView trainNumberView;
	// 乘车日期
	private TextView startDateView;
	// 乘坐人
	private ListView passengerList;
	private TextView priceView;
	// 操作
	private RelativeLayout operationLayout;
	private Button cancelButton;
	private Button payButton;
	private Button refundButton;
	private Button shareButton;
	// 优惠券信息
	private TextView couponView;
	// 优惠内容描述
	private TextView couponDescView;

	private final int payMode = 0;

	/**
	 * Set only when the intent carries a "from" extra; goBack compares it with "submit".
	 */
	private String from;

	/**
	 * The amount actually charged after any coupon, copied from the order at the end of bindOrder;
	 * it stays 0 before the first bind.
	 */
	float totalPrice;
	// 当前显示的订单（分享时使用）
	OrderDetail order;
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	private PayReq payRequest;
	/**
	 * Prepay response kept once result_code is not FAIL; fillPayReq copies it into payRequest
	 * before sending.
	 */
	private Map<String, String> payResult;

	/**
	 * Installed as mKeyDownListener in onCreate before the network check, so it is in place even
	 * when nothing gets loaded.
	 */
	protected BaseActivity.OnKeyDownListener orderCallback = new OrderDetailCallback(this);
	// 订单请求类
	OrderBiz orderLoader;

	// Umeng分享服务
	private final UMSocialService shareService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share");

	public OrderDetailActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		setLeftButton(this);
		mKeyDownListener = orderCallback;
		// Without a network, initViews and loadOrder are skipped: no view is looked up or wired,
		// orderId stays unset, and only the loading bar is hidden.
		if(NetUtils.isNetworkAvailable(this)) {
			if (getIntent().hasExtra("from")) from = getIntent().getStringExtra("from");
			orderId = getIntent().getStringExtra("id");
			initViews();
			loadOrder();
		} else {
			findViewById(R.id.id_loading).setVisibility(View.INVISIBLE);
			T.showShortToast(this, "无网络连接");
		}
		// payRequest is created on both paths, ahead of any prepay result that fills it.
		payRequest = new PayReq();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static and shared; clearing it right after scheduling keeps a later resume
		// from queueing a second PayResultRefreshRunnable 2000 ms later.
		if (WXPayEntryActivity.payResultReceived) {
			new Handler().postDelayed(new PayResultRefreshRunnable(this), 2000);
			WXPayEntryActivity.payResultReceived = false;
		}
	}

	private void initViews() {
		setTilte("订单详情");
		loadingBar = (ProgressBar) findViewById(R.id.id_loading);
		contentLayout = (LinearLayout) findViewById(R.id.id_content);
		remainTimeView = (TextView) findViewById(R.id.id_order_remain_time);
		orderIdView = (TextView) findViewById(R.id.id_order_id);
		orderTimeView = (TextView) findViewById(R.id.id_order_time);
		ticketNumberView = (TextView) findViewById(R.id.id_ticket_number);
		originView = (TextView) findViewById(R.id.id_origin);
		destinationView = (TextView) findViewById(R.id.id_destination);
		startTimeView = (TextView) findViewById(R.id.id_start_time);
		endTimeView = (TextView) findViewById(R.id.id_end_time);
		trainNumberView = (TextView) findViewById(R.id.id_train_number);
		startDateView = (TextView) findViewById(R.id.id_start_date);
		passengerList = (ListView) findViewById(R.id.id_order_passenger);
		operationLayout = (RelativeLayout) findViewById(R.id.id_order_operation);
		priceView = (TextView) findViewById(R.id.id_order_price);
		cancelButton = (Button) findViewById(R.id.id_cancel);
		payButton = (Button) findViewById(R.id.id_pay);
		refundButton = (Button) findViewById(R.id.id_refund);
		shareButton = (Button) findViewById(R.id.id_share);
		couponView = (TextView) findViewById(R.id.id_coupon);
		couponDescView = (TextView) findViewById(R.id.id_counpons_desc);

		cancelButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		refundButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * 向服务器拉取该订单的数据
	 */
	private void loadOrder() {
		orderLoader = new OrderBiz(getApplicationContext());
		// Only a GONE bar is made visible here; an INVISIBLE bar stays hidden.
		if (loadingBar.getVisibility() == View.GONE) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		orderLoader.queryOrderDetail(orderId, new OrderLoadCallback(this));
        // initShareSdk runs on each loadOrder call, so the share handlers are registered again on
        // every load.
        initShareSdk();
	}
	
	/**
     * 初始化分享服务
     */
    private void initShareSdk() {
    	////////////////////微信分享配置////////////////
        com.umeng.socialize.weixin.controller.UMWXHandler wxHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        
        com.umeng.socialize.weixin.controller.UMWXHandler wxCircleHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // setToCircle(true) marks this second Weixin handler for the circle medium, while the
        // first handles a single chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        
        ///////////////////QQ分享配置////////////////////
 		com.umeng.socialize.sso.QZoneSsoHandler qqZoneHandler = new com.umeng.socialize.sso.QZoneSsoHandler(this, "YOUR_QQ_APP_ID",
 				"YOUR_QQ_APP_KEY");
 		qqZoneHandler.addToSocialSDK();
 		
         com.umeng.socialize.sso.UMQQSsoHandler qqSsoHandler = new com.umeng.socialize.sso.UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
         qqSsoHandler.addToSocialSDK();
 		
        // 注册SSO处理器
        shareService.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
        shareService.getConfig().setSsoHandler(new com.umeng.socialize.sso.TencentWBSsoHandler());
	}

	/**
	 * 根据订单详情界面展示内容
	 * 
	 * @param order
	 */
	final void bindOrder(OrderDetail order) {
		// The ticket number is cleared first, so a rebind after a reload never keeps an older
		// number when the new order has none.
		this.order = order;
		ticketNumberView.setText("");
		contentLayout.setVisibility(View.VISIBLE);
		// Status codes fall into three groups: the first five show the countdown with cancel and
		// pay, 91 to 93 show refund and share, and any other code shows its own status text with
		// the buttons hidden.
		switch (order.getStatus()) {
		case 70:
		case 71:
		case 74:
		case 81:
		case 83:
			remainTimeView.setVisibility(View.VISIBLE);
			long remainTime = getRemainingMillis(order.getOrderTime());
			// Less than one second left counts as expired. This also covers a parse failure,
			// because getRemainingMillis then returns 0.
			if (remainTime < 1000) {
				remainTimeView.setText("订单已失效，请重新提交订单");
				operationLayout.setVisibility(View.GONE);// 订单已失效，不需要继续支付
			} else {
				operationLayout.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				payButton.setVisibility(View.VISIBLE);
				refundButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				// 开始支付倒计时
				new CountDown(remainTime, 1000, new OrderCountdown()).start();
			}
			break;

		case 91:
		case 92:
		case 93:
			remainTimeView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(order.getTicketNumber())) {
				// 有取票号则显示取票号
				ticketNumberView.setText("取票号：" + order.getTicketNumber());
			}
			operationLayout.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			payButton.setVisibility(View.GONE);
			refundButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			break;

		default:
			remainTimeView.setVisibility(View.VISIBLE);
			remainTimeView.setText(order.getOrderStatusText());
			operationLayout.setVisibility(View.GONE);
			break;
		}
		// orderNo is set only here, and the cancel and pay buttons become visible only here, so
		// both flows see it set.
		orderIdView.setText("订单号：" + order.getOrderId());
		orderNo = order.getOrderId();// 微信支付时使用
		// 显示 xx：xx下单
		orderTimeView.setText((formatShortDateTime(order.getOrderTime()) + "下单"));
		originView.setText(order.getOrigin());
		destinationView.setText(order.getDestination());
		// 显示时分
		startTimeView.setText(formatHourMinute(order.getDepartureTime()));
		endTimeView.setText(formatHourMinute(order.getArrivalTime()));
		// 显示出车次
		trainNumberView.setText(order.getTrainNumber());
		// 显示出 xx-xx出发
		startDateView.setText(order.getDepartureTime().split(" ")[0] + "出发");
		// An exact 0.0f coupon means none. Otherwise the original price is rebuilt as paid price
		// plus coupon: 95.5 paid with a 10 coupon shows "10.0元红包" and "(￥105.5 -￥10.0红包)".
		if (order.getCouponPrice() == 0.0f) {
			// 没有优惠信息
			priceView.setText(Html.fromHtml("支付金额<font color=\"#e71f19\">￥" + order.getPrice() + "</font>"));
		} else {
			// 有优惠信息则显示优惠券图标
			couponView.setVisibility(View.VISIBLE);
			couponView.setText(order.getCouponPrice() + "元红包");
			// 显示原价与红包抵扣
			float originalPrice = order.getPrice() + order.getCouponPrice();
			couponDescView.setText("(￥" + originalPrice + " -￥" + order.getCouponPrice() + "红包)");
			// 用户实际支付金额
			priceView.setText(Html.fromHtml("支付金额<font color=\"#e71f19\">￥" + order.getPrice() + "</font>"));
		}

		// 显示乘坐人信息
		if (order.getPassengers() != null && order.getPassengers().size() > 0) {
			// When the order has no passengers, the list keeps whatever adapter and click listener
			// it had before.
			OrderPassengerAdapter passengerAdapter = new OrderPassengerAdapter(OrderDetailActivity.this, order.getPassengers(),
					order.getStatus(), order.getInsuranceCount());
			passengerList.setAdapter(passengerAdapter);
			passengerList.setOnItemClickListener(new PassengerItemClickListener(this, order));
		}
		//实际支付价格
		totalPrice = order.getPrice();
	}

	/**
	 * 根据订单状态获取状态描述
	 * 
	 * @param order
	 * @return
	 */
	final String getStatusText(OrderDetail order) {
		String statusText;
		// The order of cases does not matter. Codes not listed, plus 72, 73, 77, 82, 84 and 85,
		// give the paid text. For pending orders, not_time_out embeds remainTimeView's current
		// text, so the result depends on what the countdown last wrote.
		switch (order.getStatus()) {

		case 71:
		case 70:
		case 74:
		case 81:
		case 83:
			if (getRemainingMillis(order.getOrderTime()) < 1000) {
				statusText = getString(R.string.time_out);
			} else {
				statusText = String.format(getString(R.string.not_time_out), remainTimeView.getText()
						.toString());
			}
			break;

		case 73:
		case 72:
		case 77:
		case 82:
		default:
			statusText = getString(R.string.paid);
			break;

		case 78:
		case 91:
		case 92:
		case 93:
			statusText = String.format(getString(R.string.buy_tickets_succeed), order.getTicketNumber());
			break;

		case 84:
		case 85:
			statusText = getString(R.string.paid);
			break;

		case 110:
			statusText = getString(R.string.cancelled);
			break;

		case 75:
		case 79:
			statusText = getString(R.string.no_tickets);
			break;

		case 101:
			statusText = getString(R.string.apply_for_refund);
			break;

		case 103:
			statusText = getString(R.string.refund_failed);
			break;

		case 106:
			statusText = getString(R.string.ready_to_refund);
			break;

		case 104:
			statusText = getString(R.string.apply_for_refund);
			break;

		case 76:
		case 102:
		case 105:
			statusText = getString(R.string.refund_succeed);
			break;
		}
		return statusText;
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss转换成MM-dd HH:mm
	 * 
	 * @param date
	 */
	private String formatShortDateTime(String date) {
		// Expects yyyy-MM-dd HH:mm:ss. The split limit of 2 keeps month and day together in
		// dateArr[1], and seconds are dropped, so a time of 08:05:30 becomes 08:05 after the month
		// and day. Input without a space or colon throws an index exception.
		String dateArr[] = date.split(" ")[0].split("-", 2);
		return dateArr[1] + " " + date.split(" ")[1].split(":")[0] + ":" + date.split(" ")[1].split(":")[1];
	}

	/**
	 * 取出时间中的时分
	 * 
	 * @param starttime
	 * @return
	 */
	private String formatHourMinute(String starttime) {
		// Same input shape as formatShortDateTime: a time part of 08:05:30 yields 08:05.
		return starttime.split(" ")[1].split(":")[0] + ":" + starttime.split(" ")[1].split(":")[1];
	}

	/**
	 * 继续回退时，如果是从下单成功页面跳转过来，回退到主页面，否则直接返回到订单页面
	 * 
	 */
	final void goBack() {
		// 查看跳转来源，如果是从提交成功页面跳转来，则此时应该返回到主界面
		if (!TextUtils.isEmpty(from) && from.equals("submit")) {
			// Coming from the submit page, MainTabActivity is started with CLEAR_TOP, so any
			// activities above an existing instance are removed. Any other source simply finishes
			// back to the previous screen.
			Intent intent = new Intent(OrderDetailActivity.this, MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
		finish();
		startBackAnimation();
	}

	final void startPayment() {
        // Sends totalPrice as last set by bindOrder, so the charged amount is the price after the
        // coupon.
        new PaymentRequest(this, orderId, orderId, orderId, String.valueOf(totalPrice), new PaymentResultCallback(this)).start();
	}
	
	/**
	 * 微信客户端支付入口
	 */
	final void startWeixinPay() {
		// The prepay request runs off the UI thread in PrepayTask and goes on to payWithWeixin
		// unless result_code is FAIL.
		new PrepayTask().execute();
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		loadingBar.setVisibility(View.VISIBLE);
		orderLoader.cancelOrder(orderId, orderNo, new CancelOrderCallback(this));
	}

	/**
	 * 打开退票界面
	 */
	private void goToRefund() {
		Intent intent = new Intent();
		intent.putExtra("id", orderId);
		intent.setClass(OrderDetailActivity.this, TicketRefoundActivity.class);
		// Request code 0 is the one onActivityResult checks to reload the order after the refund
		// screen closes.
		startActivityForResult(intent, 0);
	}

	/**
	 * 分享到第三方应用
	 */
	private void showShareDialog() {
		// ShareBean.allShares supplies the choices, and the selection comes back through
		// ShareSelectListener, which holds this activity.
		SharePopupWindow sharePopup = new SharePopupWindow(this, ShareBean.allShares, new ShareSelectListener(this));
		sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 分享到对应的应用
	 * @param mediaType
	 */
	final void shareTo(com.umeng.socialize.bean.SHARE_MEDIA mediaType, String shareTitle, String shareContent, UMImage umImage, String targetUrl) {
        // QQ uses the given umImage, while Weixin and circle always use the weixinshare drawable
        // instead. SINA sets its content on the service itself, and other media get no content set
        // here before postShare.
        switch (mediaType) {
        case QQ:
            //设置qq分享内容
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(shareContent);
            qqShareContent.setTitle(shareTitle);
            qqShareContent.setShareImage(umImage);
            qqShareContent.setTargetUrl(targetUrl);
            shareService.setShareMedia(qqShareContent);
            break;
            
        case WEIXIN:
            // 微信分享内容
            WeiXinShareContent wxShareContent = new WeiXinShareContent();
            wxShareContent.setTitle(shareTitle);
            wxShareContent.setShareContent(shareContent);
            wxShareContent.setShareImage(new UMImage(this, R.drawable.weixinshare));
            wxShareContent.setTargetUrl(targetUrl);
            shareService.setShareMedia(wxShareContent);
            break;
            
        case WEIXIN_CIRCLE:
            // 朋友圈分享内容
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setTitle(shareTitle);
            circleMedia.setShareContent(shareContent);
            circleMedia.setShareImage(new UMImage(this, R.drawable.weixinshare));
            circleMedia.setTargetUrl(targetUrl);
            shareService.setShareMedia(circleMedia);
            break;
            
        case SINA:
            shareService.setShareContent(shareContent);
            shareService.setShareMedia(umImage);
            shareService.setAppWebSite(targetUrl);
        };
        
        // 执行分享
		shareService.postShare(OrderDetailActivity.this, mediaType, new ShareResultListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.id_cancel:
			cancelOrder();
			break;
		// 返回
		case R.id.id_back:
			goBack();
			break;

		// 支付
		case R.id.id_pay:
			// The chosen mode is reported to PayModeSelectListener; startPayment and
			// startWeixinPay are not private, so classes in this package can call them.
			new PaymentDialog(this, new PayModeSelectListener(this)).showDialog();
			break;

		// 退票
		case R.id.id_refund:
			goToRefund();
			break;

		// 分享
		case R.id.id_share:
			showShareDialog();
			break;
		}
	}

	/**
	 * Receives the ticks of the payment countdown that bindOrder starts with a 1000 ms interval.
	 */
	public class OrderCountdown implements CountDown.ICountDown {

		@Override
		public void onFinish() {
			// 30分钟内未支付
			operationLayout.setVisibility(View.GONE);// 订单过期不需要显示操作区域
			remainTimeView.setText("订单已失效，请重新提交订单");
			// On expiry, any receiver registered for OrderBiz.ACTION_REFRESH_BROADCAST is
			// notified.
			sendBroadcast(new Intent(OrderBiz.ACTION_REFRESH_BROADCAST));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			remainTimeView.setText(Html.fromHtml("订单提交成功，请在<font color=\"#fb3536\">"
					+ formatCountdown(millisUntilFinished / 1000) + "</font>分钟内完成订单支付"));
		}

		/**
		 * 将秒数格式化为MM:SS形式
		 * 
		 * @param remainSeconds
		 *            剩余秒数
		 * @return
		 */
		private String formatCountdown(long remainSeconds) {
			// Minutes and seconds are each padded to two digits: 754 s gives 12:34, 65 s gives
			// 01:05 and 5 s gives 00:05.
			StringBuilder remainSecondsStr = new StringBuilder();
			if ((remainSeconds / 60) == 0) {
				remainSecondsStr.append("00");
			} else if ((remainSeconds / 60) < 10) {
				remainSecondsStr.append("0").append(remainSeconds / 60);
			} else {
				remainSecondsStr.append(remainSeconds / 60);
			}
			remainSecondsStr.append(":");
			if (remainSeconds % 60 < 10) {
				remainSecondsStr.append("0").append(remainSeconds % 60);
			} else {
				remainSecondsStr.append(remainSeconds % 60);
			}
			return remainSecondsStr.toString();
		}
	}

	private long getRemainingMillis(String oriTime) {
		long milliseconds = 0;
		// The pattern uses the default locale and time zone, so the order time is read as
		// device-local time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date orderCreateTime = null;
		try {
			orderCreateTime = format.parse(oriTime);
			// The window is 1800000 ms, or 30 minutes, from creation. An order placed 10 minutes
			// ago has 1800000 - 600000 = 1200000 ms left. The result turns negative once the
			// window has passed and stays 0 when parsing fails.
			milliseconds = (1800000 - (System.currentTimeMillis() - orderCreateTime.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliseconds;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result first goes to the share SSO handler registered for its request code, if
		// there is one, so share logins can complete.
		UMSsoHandler ssoHandler = shareService.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (requestCode == 0) {
			// Only a cancelled result from the refund screen reloads the order, and the loading
			// bar is shown meanwhile.
			if (resultCode == RESULT_CANCELED) {
				loadingBar.setVisibility(View.VISIBLE);
				orderLoader.queryOrderDetail(orderId, new RefundReloadCallback(this));
			}
		}
	}

	/**
	 * 使用微信支付接口
	 */
	private void payWithWeixin() {
		// The app is registered with the Weixin API just before sending the request that
		// fillPayReq filled.
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		wxApi.sendReq(payRequest);
	}

	private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// 请求预付订单号
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			// The amount is sent in hundredths, rounded: a totalPrice of 95.5 becomes 9550.
			byte[] buf = WeixinPayUtils.httpPost(url, WeixinPayUtils.buildPrepayBody(String.valueOf(Math.round(100 * totalPrice)), orderNo));
			String xml = new String(buf);
			return WeixinPayUtils.parseXml(xml);
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs on the UI thread, so handlePayResult can show messages and start payment from here.
		 */
		@Override
		protected void onPostExecute(Map<String, String> result) {
			// 请求成功，处理预支付订单
			handlePayResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 处理预支付得到的结果
		 */
		protected void handlePayResult(Map<String, String> result) {
			// Only an explicit FAIL stops the flow; any other map, including one without
			// result_code, goes on to payment.
			if ("FAIL".equals(result.get("result_code"))) {
				T.showShortToast(OrderDetailActivity.this, result.toString());
			} else {
				// 请求预付款成功，开始微信支付流程
				payResult = result;
				WeixinPayUtils.fillPayReq(payRequest, payResult);
				payWithWeixin();
			}
		}
	}
}
