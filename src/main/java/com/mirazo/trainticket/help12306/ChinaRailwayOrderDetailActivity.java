/*
 * Shows one order's details and drives what can follow: paying, cancelling, refunding a ticket and
 * endorsing (changing) tickets. initData picks a query from the intent extras. Each query passes a
 * login check first and ends in fillOrder or a custom IOrder, whose result goes to fillData to
 * fill the views, start the payment countdown and build the endorse popup. Work started on
 * background threads reports back through MyHandler, which runs on the main thread, by message
 * code; the other calls use IResult or IOrder callbacks. The flags isPaying, isEndrose, isPayed,
 * isAliPay, sign and isRefresh are shared state: they pick the Refresh query, the pay flow and
 * whether onDestroy broadcasts a refresh.
 */
package com.mirazo.trainticket.help12306;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.help12306.adapter.OrderDetailAdapter;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.QueryResultActivity;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.help12306.biz.IOrder;
import com.mirazo.trainticket.help12306.biz.IResult;
import com.mirazo.utils.DialogUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.TimeUtils;
import com.mirazo.utils.VolleyErrorHelper;
import com.mirazo.utils.help.CountDown;
import com.mirazo.widget.NoScrollListView;
import com.mirazo.widget.PopupEndorseTicket;
import com.mirazo.widget.PopupPickWay;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class ChinaRailwayOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive; the branches read the activity's package-private fields directly.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ChinaRailwayOrderDetailActivity> mActivity;

        public MyHandler(ChinaRailwayOrderDetailActivity activity) {
            mActivity = new WeakReference<ChinaRailwayOrderDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity has been collected is dropped without any
            // effect.
            if (mActivity.get() != null) {
                final ChinaRailwayOrderDetailActivity activity = mActivity.get();
                switch (msg.what) {
                    // Code 0 carries a VolleyError in msg.obj, and VolleyErrorHelper turns it into
                    // the toast text.
                    case 0:
                        activity.loading.setVisibility(View.GONE);
                        T.showShortToast(activity, VolleyErrorHelper.getMessage(((VolleyError) msg.obj), activity));
                        break;
                    // Code 8 has no payload and only hides the spinner and reports that the
                    // endorse failed.
                    case 8:
                        activity.loading.setVisibility(View.GONE);
                        T.showShortToastRes(activity, R.string.endrose_ticket_failed);
                        break;
                    // Code 9 carries a String map of endorse info; initUIbyEndroseInfo reads its
                    // "endrosePay", "returnPrice" and "payPrice" keys.
                    case 9: {
                        activity.loading.setVisibility(View.GONE);
                        Map<String, String> returnInfoMap = (Map<String, String>) msg.obj;
                        activity.initUIbyEndroseInfo(returnInfoMap);
                        break;
                    }

                    // Code 6 carries the map of payment parameters, which must include "epayurl"
                    // when isAliPay is set.
                    case 6: {
                        activity.isJs = false;
                        // A new WebView is built for each code-6 message, so the client from
                        // webviewsetting is in place before postUrl; the view is not added to any
                        // layout in this class.
                        activity.webviewsetting();

                        Map<String, String> params = (Map<String, String>) msg.obj;
                        // isAliPay is set by the Alipay client choice and the WebView's
                        // onLoadResource, and cleared in onResume.
                        if (activity.isAliPay) {
                            // Builds a form body in key=value&key=value form with six fields. Only
                            // tranData and merSignMsg are URL-encoded; the other four values are
                            // appended as they are.
                            StringBuilder stringBuilder = new StringBuilder();
                            try {
                                stringBuilder.append("interfaceName=").append(params.get("interfaceName"))
                                        .append("&")
                                        .append("interfaceVersion=").append(params.get("interfaceVersion"))
                                        .append("&")
                                        .append("tranData=").append(URLEncoder.encode(params.get("tranData"), "UTF-8"))
                                        .append("&")
                                        .append("merSignMsg=").append(URLEncoder.encode(params.get("merSignMsg"), "UTF-8"))
                                        .append("&")
                                        .append("appId=").append(params.get("appId"))
                                        .append("&")
                                        .append("transType=").append(params.get("transType"));
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is always supported on Java, so this branch is not
                                // expected to run.
                                e.printStackTrace();
                            }

                            String postData = stringBuilder.toString();
                            String url = params.get("epayurl");
                            // The form is POSTed to the "epayurl" value. Resources that the page
                            // loads afterwards pass through onLoadResource, which hands any
                            // "alipaywap" URL to an outside app.
                            activity.wv.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));


                        } else {
                            // Any other choice passes the whole map to ChinaRailwayPayActivity.
                            // Request code 2 is never checked, because onActivityResult shows the
                            // confirm dialog for any result.
                            activity.loading.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            // The map in msg.obj must be a Serializable implementation such as
                            // HashMap, or this cast throws ClassCastException.
                            intent.putExtra("payparams", (Serializable) params);
                            intent.setClass(activity, ChinaRailwayPayActivity.class);
                            activity.startActivityForResult(intent, 2);
                        }
                        break;
                    }
                    // Code 7 reloads the order. isRefresh makes onDestroy broadcast a refresh, and
                    // isPayed makes the Refresh button use refreshAllOrder from then on.
                    case 7:
                        activity.refreshOrderInfo(activity.sequenceNum, 0);
                        activity.isRefresh = true;
                        activity.isPayed = true;
                        T.showShortToastRes(activity, R.string.endrose_ticket_succeed);
                        break;
                }
            }
        }
    }

    /**
     * Progress bar shown before most requests and hidden in their callbacks; it is also handed to
     * checkLogin.
     */
    ProgressBar loading;
    /**
     * Read from the "type" extra, default 0. Only type 0 gets the Refresh button and reloads a
     * finished order instead of showing the passed object.
     */
    private int type;
    private boolean isFromOrderList = false;

    /**
     * Set from the "isEndrose" extra when the screen opens after an endorse is submitted; fillData
     * then turns sign on.
     */
    boolean isEndrose = false;
    /**
     * Set after a refund, a confirmed payment or a finished endorse; onDestroy sends the refresh
     * broadcast only when it is true.
     */
    boolean isRefresh = false;
    /**
     * Together with isEndrose, routes the Refresh button to refreshOderNoComplete while payment is
     * pending.
     */
    boolean isPaying = false;
    /**
     * Set once the user confirms payment or an endorse finishes; it takes precedence in the
     * Refresh button's choice.
     */
    boolean isPayed = false;
    boolean isAliPay = false;
    boolean isJs = false;
    /**
     * Passed as the last argument to chinaRailwayBiz.pay. It is true for endorse payments and
     * false for a regular pay_flag "Y" payment or when the screen was opened from the order list.
     */
    boolean sign = false;

    private TextView orderId, orderTime, orderPrice, returnMoney, remainTime;
    RelativeLayout orderOperation;

    private NoScrollListView orderShow;
    private OrderDetailAdapter orderDetailAdapter;
    private Button pay, cancel, cancelEndrose;
    private Button endrose;
    private View endroseContainer, container;
    private WebView wv;
    private PopupEndorseTicket popupEndorseTicket;
    // 本地订单支付剩余时间
    String remainTimeStr;

    // 订单支付时限
    private String limitTime;
    /**
     * Obtained while the activity is constructed, so `this` is passed before onCreate has run.
     */
    ChinaRailwayBiz chinaRailwayBiz = ChinaRailwayBiz.getInstance(this);
    /**
     * At most one countdown runs at a time: every place that creates one cancels the old one
     * first, and onDestroy cancels the last one.
     */
    private CountDown countDown;

    /**
     * Rebuilt by handEndrose from tickets that are refundable with resign flag "1" or "2", and
     * shared with the endorse popup; initData may replace it with the intent's list.
     */
    private ArrayList<ChinaRailwayTicket> canEndroseList = new ArrayList<ChinaRailwayTicket>();
    /**
     * Copy of the endorse tickets from the intent, kept apart from canEndroseList, which
     * handEndrose clears and refills.
     */
    private ArrayList<ChinaRailwayTicket> endroseTickets = new ArrayList<ChinaRailwayTicket>();

    /**
     * Alias for the activity, used inside anonymous callbacks, where `this` refers to the callback
     * itself.
     */
    Context context = this;

    /**
     * Current order number. It comes from the intent or the list item and is overwritten by
     * fillData with the order actually shown; pay, cancel, refund and endorse all use it.
     */
    String sequenceNum;


    /**
     * Registers with EventBus before initData, so a LoginSucceedEvent posted for a login that
     * checkLogin starts is received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chinarailway_order_detail);
        EventBus.getDefault().register(this);
        initViews();
        initData();

    }

    /**
     * Declared after onCreate, but field initializers still run before onCreate, so
     * the handler exists before any request is sent.
     */
    Handler myHandler = new MyHandler(this);

    /**
     * Reuses the screen for a new intent. setIntent must come before initData so that the new
     * extras are read; flags such as isPayed keep their old values.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    protected void onResume() {
        super.onResume();
        if (isAliPay) { // 从支付宝返回 弹出确认窗口
            showConfirmDialog();
            // Cleared right after the dialog is shown, so later resumes do not ask again.
            isAliPay = false;
        }
    }

    /**
     * Unregisters first and cancels the countdown so no tick touches destroyed views; the
     * broadcast is sent only when something changed.
     */
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (countDown != null) {
            countDown.cancel();
        }
        if (isRefresh) {
            sendRefreshBroadcast();
        }
        super.onDestroy();
    }

    private void initViews() {
        setLeftButton(null);
        setTilte(getString(R.string.order_detail));
        type = getIntent().getIntExtra("type", 0);
        // The Refresh button decides its query from the flags at click time, not at creation time.
        if (type == 0) {
            setRightButton(getString(R.string.refresh), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isPayed is checked first because showConfirmDialog sets it while isEndrose
                    // can still be true; for example, after "是" the refresh goes through
                    // refreshAllOrder.
                    if (isPayed) {
                        refreshAllOrder(sequenceNum, 0);
                    } else if (isEndrose || isPaying) {
                        refreshOderNoComplete();
                    } else {
                        refreshOrderInfo(sequenceNum, 0);
                    }
                }
            });
        }
        container = findViewById(R.id.id_sv);
        endroseContainer = findViewById(R.id.endorse_container);
        orderId = ((TextView) findViewById(R.id.id_order_id));
        orderTime = ((TextView) findViewById(R.id.id_order_time));
        loading = (ProgressBar) findViewById(R.id.id_loading);
        remainTime = (TextView) findViewById(R.id.id_order_remain_time);
        orderShow = ((NoScrollListView) findViewById(R.id.id_order));
        orderOperation = (RelativeLayout) findViewById(R.id.id_order_operation);
        orderPrice = (TextView) findViewById(R.id.id_order_price);
        returnMoney = (TextView) findViewById(R.id.id_return_money);
        cancel = (Button) findViewById(R.id.id_cancel);
        cancel.setOnClickListener(this);
        // Pay and cancel start out visible; fillData later hides their orderOperation container
        // when the order has nothing to pay.
        cancel.setVisibility(View.VISIBLE);
        pay = (Button) findViewById(R.id.id_pay);
        pay.setOnClickListener(this);
        pay.setVisibility(View.VISIBLE);
        cancelEndrose = (Button) findViewById(R.id.id_cancel_endrose);
        cancelEndrose.setOnClickListener(this);
        endrose = (Button) findViewById(R.id.id_endrose_ticket);
        endrose.setOnClickListener(this);
    }

    /**
     * Builds a JavaScript-enabled WebView whose client keeps redirects inside it and opens any
     * "alipaywap" resource with ACTION_VIEW.
     */
    private void webviewsetting() {
        wv = new WebView(this);
        WebSettings setting = wv.getSettings();
        setting.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // isJs is cleared when each page finishes loading.
                isJs = false;
            }

            // 由WebView自行加载重定向
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            // 支付宝手机网站支付走支付流程
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("alipaywap")) {
                    isAliPay = true;
                    // The WebView is hidden and the URL goes to whatever app handles ACTION_VIEW;
                    // isAliPay makes onResume show the payment-result dialog on return.
                    wv.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Picks one of four paths. An unfinished order from the list loads the first unfinished order.
     * A finished one is reloaded by number for type 0, or shown from the passed object with no
     * request otherwise. An opened order number reloads that order; without one the first
     * unfinished order loads.
     */
    private void initData() {
        Intent intent = getIntent();
        isFromOrderList = intent.getBooleanExtra("fromOrderList", false);
        if (isFromOrderList) {
            // When "fromOrderList" is true, the "ticket" extra must hold a ChinaRailwayOrder,
            // because its sequence number is read without a null check.
            ChinaRailwayOrder chinaRailwayOrder = intent.getParcelableExtra("ticket");
            sequenceNum = chinaRailwayOrder.getSequence_no();
            if (!chinaRailwayOrder.isFinished()) {
                isPaying = true;
                refreshOderNoComplete();
            } else {
                if (type == 0) { // 刷新当前订单状态
                    refreshOrderInfo(sequenceNum, 0);
                } else {
                    fillData(chinaRailwayOrder);
                }
            }
        } else {
            isPaying = true;
            sequenceNum = intent.getStringExtra("sequenceNum");
            isEndrose = intent.getBooleanExtra("isEndrose", false);
            if (isEndrose) {
                // Keeps sign in step with isEndrose, so an endorse payment is requested even
                // before fillData runs.
                sign = isEndrose;
                // Replaces the list with the intent's copy; the extra may be absent, so the copy
                // below is guarded.
                canEndroseList = intent.getParcelableArrayListExtra("canEndroseTickets");
                if (canEndroseList != null) {
                    endroseTickets = new ArrayList<ChinaRailwayTicket>(canEndroseList);
                }
            }
            // Without the "sequenceNum" extra (a plain submit) the first unfinished order is shown.
            if (sequenceNum != null) {
                refreshAllOrder(sequenceNum, 0);
            } else {
                refreshOderNoComplete();
            }
        }
    }

    /**
     * Runs the login check, then queries unfinished orders; fillOrder shows the first one
     * returned.
     */
    final void refreshOderNoComplete() {
        chinaRailwayBiz.checkLogin(this, new ILoginSucceed() {
            @Override
            public void loginSucceed() {
                loading.setVisibility(View.VISIBLE);
                chinaRailwayBiz.queryMyOrderNoComplete(TAG, fillOrder);
            }
        }, loading, TAG);
    }

    /**
     * Reset to false at the start of each refresh by sequence number.
     */
    boolean isHit = false;

    /**
     * Login check, then query by order number into fillOrder. Unlike refreshAllOrder, the spinner
     * is not shown until the login has succeeded.
     */
    final void refreshOrderInfo(final String sequenceNo, final int requestCode) {
        isHit = false;
        chinaRailwayBiz.checkLogin(this, new ILoginSucceed() {
            @Override
            public void loginSucceed() {
                refreshOrderBySequenceNum(sequenceNo);
            }
        }, loading, TAG);
    }

    /**
     * Same login check and order query as refreshOrderInfo, but the answer only gates the move to
     * toEndrose with the tickets picked in the popup.
     */
    final void refreshOrderInfoToEndrose(final String sequenceNo, final int requestCode, final List<ChinaRailwayTicket> ticketList) {
        isHit = false;
        chinaRailwayBiz.checkLogin(this, new ILoginSucceed() {
            @Override
            public void loginSucceed() {
                refreshOrderBySequenceNumToEndrose(sequenceNo, ticketList);
            }
        }, loading, TAG);
    }

    /**
     * EventBus delivers this on the main thread. Only an event whose tag is the same object as TAG
     * (compared with ==) runs its stored login callback.
     */
    public void onEventMainThread(LoginSucceedEvent loginSucceedEvent) {
        if (TAG == loginSucceedEvent.getCallBackEvent().getTag()) {
            loginSucceedEvent.getCallBackEvent().getLoginSucceed().loginSucceed();
        }
    }

    /**
     * Asks the biz layer to prepare the endorse. On success it opens QueryResultActivity in
     * endorse mode with the chosen tickets, then narrows the list to those tickets.
     */
    final void toEndrose(final List<ChinaRailwayTicket> ticketList) {
        ChinaRailwayBiz.getInstance(context).prepareEndorseTicket(TAG, ticketList, new IResult() {
                    public void onSucceed(Object result) {
                        // 下一步：选择改签的车次
                        loading.setVisibility(View.GONE);
                        Intent intent = new Intent(context, QueryResultActivity.class);
                        intent.putExtra("isEndorse", true);
                        // Copied into an ArrayList because putExtra needs an ArrayList of
                        // Parcelable, not a plain List.
                        intent.putExtra("chinaRailwayTickets", new ArrayList<ChinaRailwayTicket>(ticketList));
                        startActivity(intent);
                            // 加载对应的条数
                            orderShow.setEnabled(false);
                            orderDetailAdapter.setData(ticketList);
                    }

                    public void onFailed(Object result) {
                        loading.setVisibility(View.GONE);
                        T.showShortToast(context, (String) result);
                    }

                    public void onHandError(VolleyError error) {
                        loading.setVisibility(View.GONE);
                        T.showShortToast(context, VolleyErrorHelper.getMessage(error, context));
                    }
                }
        );
    }

    /**
     * Shows the spinner before the login check, then queries by order number into fillOrder.
     */
    final void refreshAllOrder(final String sequenceNo, final int requestCode) {
        isHit = false;
        loading.setVisibility(View.VISIBLE);
        chinaRailwayBiz.checkLogin(this, new ILoginSucceed() {
            @Override
            public void loginSucceed() {
                refreshOrderBySequenceNum(sequenceNo);
            }
        }, loading, TAG);
    }

    final void refreshOrderBySequenceNum(String sequenceNo) {
        loading.setVisibility(View.VISIBLE);
        // Answers arrive in fillOrder: orders, no data or an error.
        chinaRailwayBiz.queryCertainUnusedOrder(TAG, sequenceNo, fillOrder);
    }

    // 查到的第一个订单显示在本页
    final IOrder fillOrder = new IOrder() {
                    public void onOrder(List<ChinaRailwayOrder> orders) {
                        loading.setVisibility(View.GONE);
                        // An empty list only hides the spinner and leaves the screen as it was,
                        // whereas onNoData hides the content and the operations.
                        if (orders.size() != 0) {
                        ChinaRailwayOrder order = orders.get(0);
                        fillData(order);
                        }
                    }

                    public void onNoData() {
                        loading.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        orderOperation.setVisibility(View.GONE);
                    }

                    public void onHandError(VolleyError error) {
                        loading.setVisibility(View.GONE);
                        T.showShortToast(context, VolleyErrorHelper.getMessage(error, context));
                    }
                };

    final void refreshOrderBySequenceNumToEndrose(String sequenceNo, final List<ChinaRailwayTicket> ticketList) {
        loading.setVisibility(View.VISIBLE);
        chinaRailwayBiz.queryCertainUnusedOrder(TAG, sequenceNo,
                new IOrder() {
                    public void onOrder(List<ChinaRailwayOrder> orders) {
                        // The fetched order is not used; only the ticket list goes on.
                        toEndrose(ticketList);
                    }

                    // The endorse goes on even when the query returns no order.
                    public void onNoData() {
                        toEndrose(ticketList);
                    }

                    public void onHandError(VolleyError error) {
                        // Errors are reported the same way as for a plain order query.
                        fillOrder.onHandError(error);
                    }
                }
        );
    }

    /**
     * Central view update for one order. sign is first set from isEndrose and isFromOrderList,
     * then may be overwritten by the payment branches. For example, with pay_flag "N",
     * pay_resign_flag "Y" and no ticket in status "e", sign ends up true and the endorse info is
     * fetched.
     */
    final void fillData(final ChinaRailwayOrder order) {
        container.setVisibility(View.VISIBLE);
        if (isEndrose) {
            sign = true;
        }
        if (isFromOrderList) {
            sign = false;
        }
        sequenceNum = order.getSequence_no();
        final List<ChinaRailwayTicket> ticketList = order.getTicketList();
        orderId.setText("订单号：" + sequenceNum);
        orderTime.setText(order.getOrder_date() + "下单");
        // The adapter is built once. Later calls give it new data and a listener bound to the new
        // order, so refund taps use the latest order's tickets.
        if (orderDetailAdapter == null) {
            orderDetailAdapter = new OrderDetailAdapter(this, ticketList, new View.OnClickListener() {
                public void onClick(View v) {
                    returnTickeAffirm(v, order);
                }
            });
            orderShow.setAdapter(orderDetailAdapter);
        } else {
            orderDetailAdapter.setListener(new View.OnClickListener() {
                public void onClick(View v) {
                    returnTickeAffirm(v, order);
                }
            });
            orderDetailAdapter.setData(ticketList);
        }

        // The order needs at least one ticket, since the first ticket's pay_limit_time serves as
        // the deadline for the whole order.
        limitTime = ticketList.get(0).getPay_limit_time();
        // A pay_flag of "Y" means a regular payment is due: the total is shown in red and a
        // countdown to limitTime starts.
        if ("Y".equals(order.getPay_flag())) {
            orderPrice.setText(Html.fromHtml("支付金额<font color=\"#e71f19\">￥" + order.getTicket_total_price_page() + "</font>"));
            isPaying = true;
            sign = false;
            orderOperation.setVisibility(View.VISIBLE);
            remainTime.setVisibility(View.VISIBLE);
            if (countDown != null) {
                countDown.cancel();
            }
            // Ticks every 1000 ms over the milliseconds left until limitTime, passing whole
            // seconds to formatSeconds; remainTimeStr keeps the last value for the status "i" tip.
            countDown = new CountDown(TimeUtils.toRemainMillis(limitTime), 1000, new CountDown.ICountDown() {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainTime.setText(Html.fromHtml("订单提交成功，请在<font color=\"#fb3536\">"
                            + TimeUtils.formatSeconds(millisUntilFinished / 1000)
                            + "</font>分钟内完成订单支付"));
                    remainTimeStr = TimeUtils.formatSeconds(millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // When time runs out, the pay and cancel area is hidden and the order is shown
                    // as expired.
                    orderOperation.setVisibility(View.GONE);
                    remainTime.setText("订单已失效，请重新提交订单");
                }
            });
            countDown.start();
        } else if (getEndrosePayingTicket(order)) {
            sign = true;
            loading.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    try {
                        chinaRailwayBiz.getEndroseInfo(context, sequenceNum, myHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Nothing is payable, so the operations and the timer are hidden.
            orderOperation.setVisibility(View.GONE);
            remainTime.setVisibility(View.GONE);
        }

        // 设置对应订单的点击条目信息
        orderShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTip(position);
            }
        });

        // Rebuilds the endorse popup from this order's tickets.
        handEndrose(order);
    }

    /**
     * 提示
     */
    final void showTip(int position) {
        // 点击item后，判定状态弹出状态对应的提示语
        ChinaRailwayTicket ticket = (ChinaRailwayTicket) orderDetailAdapter.getItem(position);
        // Maps the ticket status code to a string resource. "a" formats in the order number, "i"
        // formats in remainTimeStr, and any other code shows no dialog.
        String status = ticket.getTicket_status_code();
        String content = "";
        if ("a".equals(status)) {
            content = String.format(getString(R.string.a), sequenceNum);
        } else if ("b".equals(status)) {
            content = getString(R.string.b);
        } else if ("c".equals(status)) {
            content = getString(R.string.c);
        } else if ("d".equals(status)) {
            content = getString(R.string.d);
        } else if ("i".equals(status)) {
            content = String.format(getString(R.string.i), remainTimeStr);
        }
        if (!TextUtils.isEmpty(content)) {
            DialogUtils.showDialog(this, getString(R.string.tip), content);
        }
    }

    /**
     * @param retInfoMap 返回的改签信息
     */
    private void initUIbyEndroseInfo(Map<String, String> retInfoMap) {
        // Uses limitTime from the last fillData call. With "endrosePay" equal to "false", the
        // endorse buttons are shown and the amount due is 0; any other value shows the new fare
        // and the refund of the original.
        remainTime.setVisibility(View.VISIBLE);
        isPaying = true;
        sign = true;
        if ("false".equals(retInfoMap.get("endrosePay"))) { // 改签未完成支付
            showEndrose();
            if (null != countDown) {
                countDown.cancel();
            }
            countDown = new CountDown(TimeUtils.toRemainMillis(limitTime), 1000, new CountDown.ICountDown() {
                @Override
                public void onTick(long millisUntilFinished) {
                    //对应支付显示的Ui
                    remainTime.setText(Html.fromHtml("订单提交成功，请在<font color=\"#fb3536\">" + TimeUtils.formatSeconds(millisUntilFinished / 1000)
                            + "</font>分钟内完成订单支付"));
                }

                @Override
                public void onFinish() {
                    orderOperation.setVisibility(View.GONE);
                    remainTime.setText("订单已失效，请重新提交订单");
                }
            });
            countDown.start();
            orderOperation.setVisibility(View.VISIBLE);
            // "returnPrice" must be a numeric string; for example "12.5" gives amount due ￥0 and
            // "退还票款差价:￥12.5".
            float price = Float.parseFloat(retInfoMap.get("returnPrice"));
            if (price <= 0) {
                orderPrice.setText(Html.fromHtml("支付金额<font color=\"#e71f19\">￥" + 0 + "</font>"));
            } else {
                orderPrice.setText(Html.fromHtml("支付金额<font color=\"#e71f19\">￥" + 0 + "</font>"));
                returnMoney.setText("退还票款差价:￥" + price);
            }
        } else {
            if (null != countDown) {
                countDown.cancel();
            }
            // Hides the endorse buttons, because this branch shows the final payment.
            hideEndrose();
            orderOperation.setVisibility(View.VISIBLE);
            orderPrice.setText(Html.fromHtml("支付新票款<font color=\"#e71f19\">￥" + retInfoMap.get("payPrice") + "</font>"));
            returnMoney.setText("退还原票款￥" + retInfoMap.get("returnPrice"));
            countDown = new CountDown(TimeUtils.toRemainMillis(limitTime), 1000, new CountDown.ICountDown() {
                @Override
                public void onTick(long millisUntilFinished) {
                    //订单最终支付的Ui
                    remainTime.setText(Html.fromHtml("订单提交成功，请在<font color=\"#fb3536\">" + TimeUtils.formatSeconds(millisUntilFinished / 1000)
                            + "</font>分钟内完成订单支付"));
                }

                @Override
                public void onFinish() {
                    orderOperation.setVisibility(View.GONE);
                    remainTime.setText("订单已失效，请重新提交订单");
                }
            });
            countDown.start();
        }
    }

    /**
     * 当前是否有正在等待改签支付的
     */
    private boolean getEndrosePayingTicket(ChinaRailwayOrder order) {
        // Returns true only when pay_resign_flag is "Y" and no ticket is in status "e"; a single
        // "e" ticket makes it false.
        if ("Y".equals(order.getPay_resign_flag())) {
            List<ChinaRailwayTicket> ticketList = order.getTicketList();
            for (ChinaRailwayTicket ticket : ticketList) {
                // 正在改签中
                if ("e".equals(ticket.getTicket_status_code())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void handEndrose(ChinaRailwayOrder order) {
        // 将可以改签的票的ticketList设置到popupwindow中
        canEndroseList.clear();
        List<ChinaRailwayTicket> ticketList = order.getTicketList();
        // For example, with two tickets, one with return_flag "Y" and resign_flag "2" and one with
        // return_flag "N", only the first goes into the popup.
        for (ChinaRailwayTicket ticket : ticketList) {
            if ("Y".equals(ticket.getReturn_flag())) { // 可退
                if ("1".equals(ticket.getResign_flag()) || "2".equals(ticket.getResign_flag())) { // 可改
                    canEndroseList.add(ticket);
                }
            }
        }
        if (canEndroseList.size() > 0) {
            endroseContainer.setVisibility(View.VISIBLE);
            // The endorse click listener is attached only here, after the popup has been built, so
            // onClick finds a popup to show.
            findViewById(R.id.id_endorse).setOnClickListener(this);
            popupEndorseTicket = new PopupEndorseTicket(this, canEndroseList, new PopupEndorseTicket.IGetSelectedTickets() {
                @Override
                public void getSelectedTickes(List<ChinaRailwayTicket> ticketList) { // 点击触发改签接口，在此可以取得对应的ticketList
                    // Uses sequenceNum as it stands when the popup is confirmed.
                    refreshOrderInfoToEndrose(sequenceNum, 0, ticketList);

                }
            });
        } else {
            // INVISIBLE keeps the row's space in the layout, while GONE would remove it.
            endroseContainer.setVisibility(View.INVISIBLE);
        }
    }


    final void returnTickeAffirm(View itemView, ChinaRailwayOrder order) {
        // The adapter must tag each item view with its Integer position; the ticket is looked up
        // in the order that was bound when the listener was made.
        int position = (Integer) itemView.getTag();
        ChinaRailwayTicket ticket = order.getTicketList().get(position);
        chinaRailwayBiz.returnTicketAffirm(TAG, ticket, new IResult() {
            @Override
            public void onSucceed(Object result) {
                    StringBuilder sb = new StringBuilder();
                    Map map = (Map) result;
                    // Builds three lines from the "ticket_price", "return_price" and "return_cost"
                    // strings in the result map, to show before the refund is confirmed.
                    sb.append("票价：").append((String) map.get("ticket_price")).append("\n")
                            .append("应退票款：").append((String) map.get("return_price")).append("\n")
                            .append("退票费：").append((String) map.get("return_cost"));
                    showRefundTicketDialog(sb);

            }

            @Override
            public void onFailed(Object result) {
                T.showShortToast(context, "退票失败");
            }

            @Override
            public void onHandError(VolleyError error) {
                T.showShortToast(context, VolleyErrorHelper.getMessage(error, context));
            }
        });
    }

    /**
     * 显示退票提示
     */
    final void showRefundTicketDialog(StringBuilder buffer) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("退票")
                .withTitleColor(Color.WHITE)
                .withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage(buffer.toString())
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(Effectstype.SlideBottom)
                .withButton1Text("取消")
                .withButton2Text("确认")
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the request, so only the result toast remains
                        // on screen.
                        dialogBuilder.dismiss();
                        JSONArray sequenceArray = new JSONArray(); // 订单号
                        JSONArray endrose = new JSONArray();
                        endrose.put("2");
                        JSONObject queryFlag = new JSONObject();
                        try {
                            queryFlag.put("cQueryFlag", endrose); // 退票
                            sequenceArray.put(sequenceNum);
                            JSONObject postJson = new JSONObject();
                            // cQueryFlag
                            postJson.put("queryFlag", queryFlag);
                            // sequence_no
                            postJson.put("sequenceArr", sequenceArray);
                            // On success, isRefresh is set and the order is reloaded by number, so
                            // the refunded ticket shows its new status.
                            chinaRailwayBiz.returnTicket(TAG, new IResult() {
                                @Override
                                public void onSucceed(Object result) {
                                    T.showShortToastRes(context, R.string.refund_succeed);
                                    isRefresh = true;
                                    dialogBuilder.dismiss();
                                    refreshOrderInfo(sequenceNum, 0);
                                }

                                @Override
                                public void onFailed(Object result) {
                                    T.showShortToast(context, "退票失败");
                                }

                                @Override
                                public void onHandError(VolleyError error) {
                                    T.showShortToast(context, VolleyErrorHelper.getMessage(error, context));
                                }

                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();

    }

    /**
     * Asks whether the payment succeeded. Tapping outside does not close it, so a button must be
     * chosen. "是" marks the order as paid and reloads it, while "否" only closes the dialog.
     */
    private void showConfirmDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("支付结果")
                .withTitleColor(Color.WHITE)
                .withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage(getString(R.string.wether_pay_succeed))
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(false)
                .withDuration(500)
                .withEffect(Effectstype.SlideBottom)
                .withButton1Text("否")
                .withButton2Text("是")
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                        isRefresh = true;
                        isPayed = true;
                        // isPaying is cleared and isPayed set, so the Refresh button afterwards
                        // reloads this order rather than the unfinished ones.
                        isPaying = false;
                        refreshAllOrder(sequenceNum, 0);
                    }
                })
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }


    private void showEndrose() {
        cancelEndrose.setVisibility(View.VISIBLE);
        endrose.setVisibility(View.VISIBLE);
    }

    private void hideEndrose() {
        cancelEndrose.setVisibility(View.GONE);
        endrose.setVisibility(View.GONE);
    }

    public void onClick(View v) {

        // The two cancel buttons, id_cancel and id_cancel_endrose, both cancel the whole order.
        switch (v.getId()) {
            case R.id.id_cancel:
                cancelOrder();
                break;
            case R.id.id_endorse:
                // Shows the popup only when it is not already showing.
                if (popupEndorseTicket.isShowing())
                    break;
                else
                    popupEndorseTicket.show();
                break;
            case R.id.id_pay:
                // Offers two pay choices; each sets isAliPay before starting the pay request,
                // because handler code 6 branches on it.
                new PopupPickWay(this, new PopupPickWay.OnButtonClickListener() {
                    @Override
                    public void OnButton1Click() {
                        // The Alipay client choice posts the form through the hidden WebView;
                        // the other choice opens the pay screen. The flow splits on isAliPay.
                        isAliPay = true;
                        preparePay();
                    }

                    @Override
                    public void OnButton2Click() {
                        isAliPay = false;
                        preparePay();
                    }
                }, getString(R.string.alipay_app), getString(R.string.other_pay_way)).show();
                break;
            case R.id.id_cancel_endrose:
                cancelOrder();
                break;
            case R.id.id_endrose_ticket:
                // Immediate endorse runs on a worker thread; its answer comes back through
                // myHandler.
                loading.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chinaRailwayBiz.endroseRightNow(TAG, myHandler, sequenceNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Runs the pay call on a worker thread with sign choosing endorse or regular payment; handler
     * code 6 consumes a payment parameter map.
     */
    final void preparePay() {
        new Thread() {
            public void run() {
                try {
                    chinaRailwayBiz.pay(TAG, sequenceNum, myHandler, sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * On success the screen reloads through initData with the current intent, and the refresh
     * broadcast goes out at once instead of waiting for onDestroy.
     */
    private void cancelOrder() {
        loading.setVisibility(View.VISIBLE);
        chinaRailwayBiz.cancelOrder(TAG, sequenceNum, new IResult() {
                            public void onSucceed(Object result) {
                                loading.setVisibility(View.GONE);
                                initData();
                                sendRefreshBroadcast();
                            }

                            public void onFailed(Object result) {
                                loading.setVisibility(View.GONE);
                                T.showShortToastRes(context, R.string.generic_error);
                            }

                            public void onHandError(VolleyError error) {
                                loading.setVisibility(View.GONE);
                                T.showShortToast(context, VolleyErrorHelper.getMessage(error, context));
                            }
                        });
    }


    /**
     * Shows the payment-result dialog for any request and result code, including a plain back
     * press from the pay screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        showConfirmDialog();
    }

    /**
     * A local broadcast reaches only receivers registered with LocalBroadcastManager in this app's
     * process.
     */
    private void sendRefreshBroadcast() {
        // Local broadcast "com.mirazo.refresh" tells the listening screens to reload.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.mirazo.refresh"));
    }
}
