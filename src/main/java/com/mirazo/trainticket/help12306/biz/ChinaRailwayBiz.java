/*
 * Runs a logged-in client session against the 12306 ticketing site through one shared Volley
 * queue: captcha images and checks, login and session checks, passenger edits, order submission
 * (normal and endorse), order queries, cancel, pay, refund, endorse payment, phone binding and
 * profile reading. Callback-style methods enqueue a request and return at once, and Volley
 * delivers their results to the given listener on the main thread. The blocking methods wait on
 * RequestFuture for up to 20 seconds per request, so they must run on a worker thread, and they
 * report to a Handler through what codes 0 to 10. Order submission depends on call order:
 * prepareSubmitOrder first delivers a parameter map, which submitOrder or submitEndorseOrder then
 * consumes. The instance fields errMsg and count are shared by all these flows: failing steps
 * write errMsg before a failure message is sent, and count bounds wait-time polling.
 */
package com.mirazo.trainticket.help12306.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.mirazo.R;
import com.mirazo.event.SendLoginSucceedCallBackEvent;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.ChinaRailwayLoginActivity;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.CheckCodeResultHelp;
import com.mirazo.trainticket.help12306.bean.CheckUserHelp;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;
import com.mirazo.trainticket.help12306.bean.LoginResultHelp;
import com.mirazo.trainticket.help12306.bean.PassengerHelp;
import com.mirazo.trainticket.help12306.bean.Point;
import com.mirazo.trainticket.help12306.customvolleyrequest.GsonRequestCookie;
import com.mirazo.trainticket.help12306.customvolleyrequest.StringRequestCookie;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.utils.GsonUtil;
import com.mirazo.utils.HttpsTrustManager;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import de.greenrobot.event.EventBus;

public class ChinaRailwayBiz {

	/**
	 * Every endpoint is on the same HTTPS host. The random query values in the two pay-init URLs
	 * are fixed text and are sent as written, not generated per call.
	 */
	private static final String LOGIN_URL = "https://kyfw.12306.cn/otn/login/loginAysnSuggest";
	private static final String CHECK_USER = "https://kyfw.12306.cn/otn/login/checkUser";
	private static final String SINGLE_CONFIRM = "https://kyfw.12306.cn/otn/confirmPassenger/confirmSingle";
	private static final String CHECK_ORDER_INFO = "https://kyfw.12306.cn/otn/confirmPassenger/checkOrderInfo";
	private static final String CONFIRM_SINGLE = "https://kyfw.12306.cn/otn/confirmPassenger/confirmSingleForQueue";
	private static final String CHECK_TRAIN = "https://kyfw.12306.cn/otn/leftTicket/submitOrderRequest";
	private static final String PASSENGERINFO_JS = "https://kyfw.12306.cn/otn/resources/merged/passengerInfo_js.js";
	private static final String QUEUE_COUNT = "https://kyfw.12306.cn/otn/confirmPassenger/getQueueCount";
	private static final String QUERY_ORDER = "https://kyfw.12306.cn/otn/queryOrder/queryMyOrder";
	private static final String ADD_PASSENGERS = "https://kyfw.12306.cn/otn/passengers/add";
	private static final String EDIT_PASSENGERS = "https://kyfw.12306.cn/otn/passengers/edit";
	private static final String DELETE_PASSENGERS = "https://kyfw.12306.cn/otn/passengers/delete";
	private static final String GET_PASSENGER = "https://kyfw.12306.cn/otn/passengers/query";
	private static final String QUERY_ORDER_WAITTIME = "https://kyfw.12306.cn/otn/confirmPassenger/queryOrderWaitTime";
	private static final String CHECK_UNFINSHED_ORDER = "https://kyfw.12306.cn/otn/queryOrder/queryMyOrderNoComplete";
	private static final String CHECK_RANDCODE_URL = "https://kyfw.12306.cn/otn/passcodeNew/checkRandCodeAnsyn";
	/**
	 * The two captcha sources differ only in their module and rand query values; the caller picks
	 * one and passes it to getCheckCodeImage, which is why both are public.
	 */
	public static final String CHECK_CODE_IMAGE_URL = "https://kyfw.12306.cn/otn/passcodeNew/getPassCodeNew?module=login&rand=sjrand";
	public static final String CHECK_CODE_IMAGE_URL_SUBMIT = "https://kyfw.12306.cn/otn/passcodeNew/getPassCodeNew?module=passenger&rand=randp";
	/**
	 * Same URL as CHECK_UNFINSHED_ORDER; checkUnfinshedOrder uses that constant and
	 * queryMyOrderNoComplete uses this one.
	 */
	private static final String ORDER_NO_COMPLETE = "https://kyfw.12306.cn/otn/queryOrder/queryMyOrderNoComplete";
	private static final String CANCEL_ORDER = "https://kyfw.12306.cn/otn/queryOrder/cancelNoCompleteMyOrder";
	private static final String CONTINE_ORDER = "https://kyfw.12306.cn/otn/queryOrder/continuePayNoCompleteMyOrder";
	private static final String PAY_CHECK = "https://kyfw.12306.cn/otn/payOrder/paycheck";
	private static final String PAY_CONFIRM_N = "https://kyfw.12306.cn/otn/pay/payConfirmN";
	private static final String PAY_CONFIRM_T = "https://kyfw.12306.cn/otn/pay/payConfirmT";
	private static final String PAYORDER_INIT = "https://kyfw.12306.cn/otn/payOrder/init?random=1442468115046";
	private static final String RETURN_TICKET_AFFIRM = "https://kyfw.12306.cn/otn/queryOrder/returnTicketAffirm";
	private static final String RETURN_TICKET = "https://kyfw.12306.cn/otn/queryOrder/returnTicket";
	private static final String RESIGN_CONFIRM = "https://kyfw.12306.cn/otn/confirmPassenger/confirmResign";
	private static final String GC_QUEUE = "https://kyfw.12306.cn/otn/confirmPassenger/resultOrderForGcQueue";
	private static final String INIT_GC = "https://kyfw.12306.cn/otn/confirmPassenger/initGc";
	private static final String CONFIRM_ENDORSE = "https://kyfw.12306.cn/otn/confirmPassenger/confirmResignForQueue";
	private static final String ENDORSE_TICKET = "https://kyfw.12306.cn/otn/queryOrder/resginTicket";
	private static final String GET_PERSON_INFO = "https://kyfw.12306.cn/otn/modifyUser/initQueryUserInfo";
	private static final String LOGIN_OUT = "https://kyfw.12306.cn/otn/login/loginOut";
	private static final String BIND_TEL = "https://kyfw.12306.cn/otn/userSecurity/bindTel";
	private static final String EDIT_TEL = "https://kyfw.12306.cn/otn/userSecurity/doEditTel";
	private static final String CHECK_MOBILE = "https://kyfw.12306.cn/otn/userSecurity/checkMobileCode";
	private static final String PAY_ORDER = "https://kyfw.12306.cn/otn//payOrder/init?random=1444722040961";
	private static final String INIT_DC = "https://kyfw.12306.cn/otn/confirmPassenger/initDc";

	/**
	 * Cap on the re-polls in queryOrderWaitTime. Since count starts at 0 and the test is count <=
	 * MAX_COUNT, up to 101 sleeps can happen before polling gives up with false.
	 */
	private final int MAX_COUNT = 100;
	/**
	 * Re-poll counter kept on the instance; submitOrder and submitEndorseOrder set it back to 0
	 * right before each wait-time polling run, so the cap applies per submission.
	 */
	private int count = 0;
	/**
	 * Last failure text, read by sendFailedMessage (what=4) and sendErrorMessage (what=0). Only
	 * failure paths write it and nothing clears it.
	 */
	private String errMsg;

	/**
	 * Every request in this class goes into this queue; most carry the caller's TAG, so the caller
	 * can cancel them together by tag through Volley.
	 */
	RequestQueue queue;
	/**
	 * Used for string resources, error-message text and toasts.
	 */
	Context context;

	private static ChinaRailwayBiz chinaRailwayBiz;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private ChinaRailwayBiz(Context context) {
		// the callers' field initialisers pass an activity not attached yet (its getApplicationContext() throws)
		this.context = context;
		queue = QmpApplication.getRequestQueue(context);
	}

	/**
	 * Creates the single instance lazily. The context from the first call is kept and later
	 * contexts are ignored, so every caller shares the same queue, errMsg and count.
	 */
	public static ChinaRailwayBiz getInstance(Context context) {
		if (chinaRailwayBiz == null)
			chinaRailwayBiz = new ChinaRailwayBiz(context);
		return chinaRailwayBiz;
	}

	public void getCheckCodeImage(final onCheckCodeImageListener listener,
			String url) {
		HttpsTrustManager.install();
		// A maxWidth and maxHeight of 0 make Volley decode the image at full size; RGB_565 drops
		// alpha and uses two bytes per pixel.
		ImageRequest checkCodeImageRequest = new ImageRequest(url,
				new Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						// Volley delivers the decoded bitmap on the main thread, so the listener
						// may put it straight into a view.
						listener.onCheckCodeImage(bitmap);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The VolleyError is turned into display text with this instance's context
						// before it reaches the listener.
						listener.onHandError(VolleyErrorHelper.getMessage(error, context));
					}
				}) {
			// 验证码要与之后的校验、登录属于同一个会话
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", QmpApplication.buildCookieHeader());
				return headers;
			}

			@Override
			protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
				// Volley parses on its network thread before it delivers anything, so the
				// Set-Cookie value is stored before onResponse runs and before any later check or
				// login request is built.
				QmpApplication.storeCookies(response.headers.get("Set-Cookie"));
				return super.parseNetworkResponse(response);
			}
		};
		queue.add(checkCodeImageRequest);
	}

	/**
	 * Posts the captcha answer; the caller builds the form fields in map, and the response is
	 * parsed into CheckCodeResultHelp and handed to iRequestChinaRailway.
	 */
	public void checkRandCode(Map<String, String> map,
			IRequestChinaRailway iRequestChinaRailway) {
		check(iRequestChinaRailway, map);
	}

	private void check(IRequestChinaRailway iRequestChinaRailway,
			Map<String, String> map) {
		HttpsTrustManager.install();
		GsonRequestCookie gsonRequest = new GsonRequestCookie(Method.POST,
				CHECK_RANDCODE_URL, CheckCodeResultHelp.class,
				iRequestChinaRailway, map);
		queue.add(gsonRequest);
	}

	/**
	 * 登录
	 */
	public void login(List<Point> points, String username, String password,
			IRequestChinaRailway iRequestChinaRailway) {
		// Each point's toString is joined with commas and the final comma is cut off, so three
		// points give p1,p2,p3. points must hold at least one entry: with none, length - 1 is -1
		// and substring throws.
		HttpsTrustManager.install();
		StringBuffer stringBuffer = new StringBuffer();
		for (Point point : points) {
			stringBuffer.append(point.toString()).append(",");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginUserDTO.user_name", username);
		map.put("userDTO.password", password);
		map.put("randCode_validate", "");
		map.put("myversion", "undefined");
		map.put("randCode", stringBuffer
				.substring(0, stringBuffer.length() - 1).toString());

		// The response is parsed into LoginResultHelp and delivered to iRequestChinaRailway;
		// unlike getCheckCodeImage, no cookie handling is written here.
		GsonRequestCookie gsonRequest = new GsonRequestCookie(Method.POST,
				LOGIN_URL, LoginResultHelp.class, iRequestChinaRailway, map);
		queue.add(gsonRequest);
	}

	/**
	 * 获取用户登录信息
	 */
	public void checkUser(final IRequestChinaRailway iRequestChinaRailway) {
		// Asks the site whether the session is still logged in and reports the answer through
		// CheckUserHelp's flag in onSucceed.
		HttpsTrustManager.install();
		final CheckUserHelp checkUserHelp = new CheckUserHelp();
		StringRequestCookie submitOrder = new StringRequestCookie(
				Method.GET,
				CHECK_USER,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A body with the expired-login text is matched as a substring before any
						// JSON parsing and maps to flag false.
						if (response.contains("本次登录已失效")) {
							checkUserHelp.getCheckUser().setFlag(false);
						} else {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("data");
							checkUserHelp.getCheckUser().setFlag(jsonObject2
									.getBoolean("flag"));
						} catch (JSONException e) {
							e.printStackTrace();
							iRequestChinaRailway.onHandError(new NetworkError());
						}
						}
						// Reached on every response. After a parse failure the caller therefore
						// gets onHandError first and then onSucceed.
						iRequestChinaRailway.onSucceed(checkUserHelp);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						iRequestChinaRailway.onHandError(error);
					}
				}, null);
		queue.add(submitOrder);
	}

	/**
	 * Wraps checkUser for screens. The optional view is hidden on every outcome. A logged-in
	 * session runs iLoginSucceed at once. A logged-out session, when the caller is not the login
	 * screen, parks the callback, shows a toast and opens the login screen; on the login screen
	 * itself a logged-out result does nothing.
	 */
	public void checkLogin(final Activity activity,
			final ILoginSucceed iLoginSucceed, final View view, final Object tag) {
		checkUser(new IRequestChinaRailway() {

			@Override
			public void onSucceed(BaseChinaRailway data) {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				CheckUserHelp checkUserHelp = (CheckUserHelp) data;
				if (checkUserHelp.getCheckUser().isFlag()) {
					iLoginSucceed.loginSucceed();
				} else if (!(activity instanceof ChinaRailwayLoginActivity)) {
					// 登录界面取走这个回调，登录成功后继续原来的操作
					EventBus.getDefault().postSticky(new SendLoginSucceedCallBackEvent(iLoginSucceed, tag));
					T.showShortToastRes(activity,
							R.string.please_login_first);
					activity.startActivity(new Intent(activity, ChinaRailwayLoginActivity.class));
				}

			}

			@Override
			public void onFailed(BaseChinaRailway data) {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				// The site answered but reported failure; only a generic toast is shown.
				T.showShortToastRes(activity, R.string.generic_error);
			}

			@Override
			public void onHandError(VolleyError volleyError) {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				T.showShortToast(activity, VolleyErrorHelper.getMessage(volleyError, activity));
			}
		});
	}

	/**
	 * 检查是否有未完成的订单
	 */
	public void checkUnfinshedOrder(final ICheckUnfinshedOrder iCheckUnfinshedOrder) {
		// Reports only whether data.orderDBList has entries. Any body that fails JSON parsing also
		// ends as false rather than as an error; only request failures reach onHandError.
		HttpsTrustManager.install();
		StringRequestCookie checkUnfinshedOrder = new StringRequestCookie(
				Method.GET, CHECK_UNFINSHED_ORDER,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("orderDBList");
							iCheckUnfinshedOrder.onHasOrder(jsonArray.length() != 0);
						} catch (JSONException e) {
							e.printStackTrace();
							// 没有未完成订单时 12306 不返回 orderDBList
							iCheckUnfinshedOrder.onHasOrder(false);
						}
					
					}
				},
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						iCheckUnfinshedOrder.onHandError(error);
					}
				}, null);

		queue.add(checkUnfinshedOrder);
	}

	/**
	 * 获取乘车人
	 */
	public void getPassengers(IRequestChinaRailway iRequestChinaRailway) {
		HttpsTrustManager.install();
		Map<String, String> map = new HashMap<String, String>();
		// Fetches a single page of size 100, so only the first 100 saved passengers come back.
		map.put("pageIndex", "1");
		map.put("pageSize", "100");
		GsonRequestCookie gsonRequest = new GsonRequestCookie(Method.POST,
				GET_PASSENGER, PassengerHelp.class, iRequestChinaRailway, map);

		queue.add(gsonRequest);
	}
	
	public void prepareSubmitOrder(final Object TAG,final Ticket ticket,final Handler handler,final IhandError iHandError,final boolean isSubmitEndorse){
		// A new thread keeps the two blocking future gets off the main thread. The handler gets
		// what=2 with the text of messages when the train check fails, or what=1 with the submit
		// parameter map (or null). Failures go to iHandError from this worker thread, not the main
		// thread.
		new Thread() {
			
			@Override
			public void run() {
				HttpsTrustManager.install();
				try {
					// 先提交车次，再从初始化页面取出提交订单所需的参数
					RequestFuture<String> checkTrainFuture = RequestFuture.newFuture();
					StringRequestCookie checkTrainRequest = new StringRequestCookie(
							Method.POST, CHECK_TRAIN, checkTrainFuture,
							new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									iHandError.onHandError(error);
								}
							}, GsonUtil.getCheckTrainParams(ticket, isSubmitEndorse));
					checkTrainRequest.setTag(TAG);
					queue.add(checkTrainRequest);
					// Blocks for up to 20 seconds; a timeout, interruption or failure lands in the
					// catch blocks below as a NetworkError.
					JSONObject checkTrainResult = new JSONObject(checkTrainFuture.get(20, TimeUnit.SECONDS));
					// A false status stops here, and the init page is never requested.
					if (!checkTrainResult.getBoolean("status")) {
						Message failMessage = Message.obtain();
						failMessage.what = 2;
						failMessage.obj = checkTrainResult.getString("messages");
						handler.sendMessage(failMessage);
						return;
					}

					// Null params: the init page is fetched as a plain GET.
					Map<String, String> initParams = null;
					RequestFuture<String> initFuture = RequestFuture.newFuture();
					StringRequestCookie initRequest = new StringRequestCookie(
							Method.GET, isSubmitEndorse ? INIT_GC : INIT_DC, initFuture,
							new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									iHandError.onHandError(error);
								}
							}, initParams);
					initRequest.setTag(TAG);
					queue.add(initRequest);
					String result = initFuture.get(20, TimeUnit.SECONDS);

					// These four keys are read back by submitOrder, submitEndorseOrder,
					// getQueueCount, confirmSigle, singleConfirm and queryOrderWaitTime.
					Map<String,String> map=new HashMap<String, String>();
					map.put("globalRepeatSubmitToken",
							GsonUtil.getGlobalRepeatSubmitToken(result));
					map.put("key_check_isChange",
							GsonUtil.getKeyCheckIsChange(result));
					map.put("leftTicketStr", GsonUtil.getLeftTicketStr(result));
					map.put("isAsync", GsonUtil.getIsAsync(result));

					Message message=Message.obtain();
					message.what=1;
					// 页面中取不到提交参数时 obj 为 null，提交页提示系统繁忙
					message.obj = map.get("globalRepeatSubmitToken") != null
							&& map.get("key_check_isChange") != null
							&& map.get("leftTicketStr") != null ? map : null;
					handler.sendMessage(message);
				} catch (JSONException e) {
					iHandError.onHandError(new NetworkError());
				} catch (InterruptedException e) {
					iHandError.onHandError(new NetworkError());
				} catch (ExecutionException e) {
					iHandError.onHandError(new NetworkError());
				} catch (TimeoutException e) {
					iHandError.onHandError(new NetworkError());
				}
				
			}
		}.start();
	}

	/**
	 * First blocking step of a submission: posts the passengers, seat, captcha and token, and
	 * returns data.submitStatus. A body without the submitStatus text returns false and leaves
	 * errMsg as it was. A false status sets errMsg from data.errMsg, or to the localized failure
	 * text when that field is JSON null. A parse failure reports a NetworkError and a toast, then
	 * returns false.
	 */
	public boolean checkOrderInfo(Object TAG, String globalRepeatSubmitToken,
			String randCode, List<Passenger> passengers, Seat seat,
			final IhandError iHandError,boolean isSubmitEndorse) throws InterruptedException,
			ExecutionException, TimeoutException {
		HttpsTrustManager.install();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cancel_flag", "2");
		map.put("bed_level_order_num", "000000000000000000000000000000");
		// The gc and dc values match the tour flags that singleConfirm and queryOrderWaitTime send
		// for the same submission.
		if(isSubmitEndorse){
			map.put("tour_flag", "gc");
		}else{
			map.put("tour_flag", "dc");
		}
		
		map.put("REPEAT_SUBMIT_TOKEN", globalRepeatSubmitToken);
		map.put("randCode", randCode);
		map.put("passengerTicketStr",
				getPassengerTicketStr(passengers, seat,isSubmitEndorse));
		map.put("oldPassengerStr", getOldPassengerStr(passengers));

		RequestFuture<String> future = RequestFuture.newFuture();

		StringRequestCookie checkOrderInfo = new StringRequestCookie(
				Method.POST, CHECK_ORDER_INFO, future,
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
					}
				}, map);

		// setTag returns the request, so tagging and enqueuing happen in one statement.
		queue.add(checkOrderInfo.setTag(TAG));

		boolean isSuccess = false;
		try {
			// Only JSONException is caught here; a timeout, interruption or execution failure is
			// thrown to the caller.
			String checkOrderInfoStr = future.get(20, TimeUnit.SECONDS);
			JSONObject jsonObject = new JSONObject(checkOrderInfoStr);
			if(checkOrderInfoStr.contains("submitStatus")){
				isSuccess = jsonObject
						.getJSONObject("data").getBoolean("submitStatus");
				if(!isSuccess){
					// Android's org.json getString turns a JSON null into the text null, which is
					// why a string comparison is needed.
					if("null".equals(jsonObject.getJSONObject("data").getString("errMsg"))){
						errMsg=context.getString(R.string.submit_order_failed);
					}else{
						errMsg=jsonObject.getJSONObject("data").getString("errMsg");
					}
				}
			}
		} catch (JSONException e) {
			iHandError.onHandError(new NetworkError());
			showToastOnMainThread(e.getMessage());
			e.printStackTrace();
		}
		return isSuccess;

	}

	/**
	 * The blocking methods run on worker threads and a toast needs the main looper, so the text is
	 * posted there.
	 */
	private void showToastOnMainThread(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				T.showShortToast(context, text);
			}
		});
	}

	/**
	 * Downloads the passenger-info script and compares the single character after the marker
	 * request_flag:{isAsync:" with isAsyncFlag from the init page. The marker is 23 characters
	 * long: if it sits at index 500, index becomes 523 and the character at 523 is compared. A
	 * null isAsyncFlag always gives false.
	 */
	private boolean isAsync(Object TAG, final IhandError iHandError,
			String isAsyncFlag) throws InterruptedException,
			ExecutionException, TimeoutException {
		RequestFuture<String> future = RequestFuture.newFuture();

		StringRequestCookie asyncCheck = new StringRequestCookie(Method.GET,
				PASSENGERINFO_JS, future, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
						T.showShortToast(context, "onErrorResponse");
					}
				}, null);
		asyncCheck.setTag(TAG);
		queue.add(asyncCheck);
		String passengerInfo = future.get(20, TimeUnit.SECONDS);
		int index = passengerInfo.indexOf("request_flag:{isAsync:\"")
				+ "request_flag:{isAsync:\"".length();
		return passengerInfo.substring(index, index + 1).equals(
				isAsyncFlag);
	}

	/**
	 * Blocking. Sends the train, seat, station codes, leftTicketStr and token to the queue-count
	 * endpoint and returns the raw body without parsing it.
	 */
	public String getQueueCount(Object TAG, Ticket ticket, Seat seat,
			Map<String, String> map, final IhandError iHandError)
			throws InterruptedException, ExecutionException, TimeoutException {
		HttpsTrustManager.install();
		Map<String, String> queueCountMap = new HashMap<String, String>();
		queueCountMap.put("train_date",
				toUTC(ticket.getTrainDate() + " " +ticket.getStartTime()));
		queueCountMap.put("train_no", ticket.getTrainNo());
		queueCountMap.put("stationTrainCode", ticket.getStationTrainCode());
		queueCountMap.put("seatType", seat.getSeatType());
		queueCountMap.put("fromStationTelecode", ticket.getFromStationTelecode());
		queueCountMap.put("toStationTelecode", ticket.getToStationTelecode());
		queueCountMap.put("leftTicket", map.get("leftTicketStr"));
		queueCountMap.put("purpose_codes", "00");
		queueCountMap.put("_json_att", "");
		queueCountMap
				.put("REPEAT_SUBMIT_TOKEN", map.get("globalRepeatSubmitToken"));
		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequestCookie queueCountRequest = new StringRequestCookie(
				Method.POST, QUEUE_COUNT, future, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
						T.showShortToast(context, "onErrorResponse");
					}
				}, queueCountMap);
		queueCountRequest.setTag(TAG);
		queue.add(queueCountRequest);
		String result = future.get(20, TimeUnit.SECONDS);

		return result;
	}

	/**
	 * Rewrites a yyyy-MM-dd HH:mm string read in GMT+8 into JavaScript Date.toString style in the
	 * same zone, using English day and month names from Locale.US. Seconds are always 00 and the
	 * zone suffix is fixed text, so 08:30 on a Thursday comes out as Thu, then month, day and
	 * year, then 08:30:00 GMT+0800. The value stays in GMT+8, and an unparsable input returns an
	 * empty string.
	 */
	private String toUTC(String date) {
		String UtcTime = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		TimeZone time = TimeZone.getTimeZone("GMT+08:00");
		format.setTimeZone(time);
		try {
			Date d = format.parse(date);
			SimpleDateFormat jsFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT+0800 (中国标准时间)'", Locale.US);
			jsFormat.setTimeZone(time);
			UtcTime = jsFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return UtcTime;
	}

	/**
	 * Builds the passengerTicketStr form value. passengers must not be empty. isTrainStr receives
	 * the callers' endorse flag and selects Y for endorse or N otherwise as the last field of each
	 * entry.
	 */
	private String getPassengerTicketStr(List<Passenger> passengers,
			Seat seat,boolean isTrainStr) {
		StringBuffer passengerTicketStr = new StringBuffer();
		String type = "1";// 成人
		String ticketTypeStr;
		// With more than one passenger, each entry ends in _ and the final _ is cut off. With one
		// passenger, no separator is written and the ticket type is always 1, whatever its
		// typeName says.
		if (passengers.size() > 1) {
			for (Passenger passenger : passengers) {
				// A typeName other than these two keeps the previous passenger's type, which
				// starts at 1.
				if ("成人".equals(passenger.getTypeName())) {
					type = "1";// 成人
				} else if ("儿童".equals(passenger.getTypeName())) {
					type = "2";// 儿童
				}
				passengerTicketStr
						.append(seat.getSeatType())
						.append(",").append("0")
						.append(",")
						.append(type)
						.append(",")
						.append(passenger.getName())
						.append(",")
						.append(passenger.getIdentifyTypeCode())
						.append(",")
						.append(passenger.getIdentifyNo()).append(",").append("")
						.append(",");
				if(isTrainStr){
					passengerTicketStr.append("Y_");
				}else{
					passengerTicketStr.append("N_");
				}
				
			}
			// Worked example: two adults, seat type s, endorse off give
			// s,0,1,nameA,codeA,idA,,N_s,0,1,nameB,codeB,idB,,N.
			ticketTypeStr=passengerTicketStr.substring(0,
					passengerTicketStr.length() - 1);
		} else {
			// An empty list throws IndexOutOfBoundsException here.
			Passenger passenger = passengers.get(0);
			passengerTicketStr.append(seat.getSeatType())
					.append(",").append("0").append(",")
					.append("1").append(",")
					.append(passenger.getName())
					.append(",")
					.append(passenger.getIdentifyTypeCode())
					.append(",")
					.append(passenger.getIdentifyNo()).append(",").append("");
			if(isTrainStr){
				passengerTicketStr.append(",").append("Y");
			}else{
				passengerTicketStr.append(",").append("N");
			}
			ticketTypeStr=passengerTicketStr.toString();
		}
		return ticketTypeStr;
	}

	/**
	 * Writes name,idTypeCode,idNo,1_ for each passenger. Unlike passengerTicketStr, the trailing _
	 * is kept, so one passenger gives nameA,codeA,idA,1_ and an empty list gives an empty string.
	 */
	private String getOldPassengerStr(List<Passenger> passengers) {
		StringBuffer oldPassengerStr = new StringBuffer();
		for (Passenger passenger : passengers) {
			oldPassengerStr.append(passenger.getName()).append(",")
					.append(passenger.getIdentifyTypeCode()).append(",")
					.append(passenger.getIdentifyNo()).append(",").append("1_");
		}
		return oldPassengerStr.toString();
	}

	/**
	 * Same comma joining as login, but an empty list returns an empty string instead of throwing.
	 */
	public String getRandCode(List<Point> points) {
		StringBuffer stringBuffer = new StringBuffer();
		for (Point point : points) {
			stringBuffer.append(point.toString()).append(",");
		}
		String randCode = "";
		if (stringBuffer.length() == 0) {
			return randCode;
		}
		randCode = stringBuffer.substring(0, stringBuffer.length() - 1)
				.toString();
		return randCode;
	}

	/**
	 * Queue-mode confirm, used when isAsync is true. It sends the passenger strings, captcha,
	 * key_check_isChange, leftTicketStr and token. Endorse posts to the resign queue endpoint with
	 * roomType 00; otherwise it posts to the single queue endpoint. Success means an empty
	 * messages array; otherwise errMsg is taken from data.errMsg. Timeouts and interruptions
	 * propagate, while JSON errors give a NetworkError, a toast and false.
	 */
	private boolean confirmSigle(Object TAG, List<Passenger> passengers,
			Seat seat, String randCode, Map<String, String> map, Ticket ticket,
			final IhandError iHandError,boolean isSubmitEndorse) throws InterruptedException,
			ExecutionException, TimeoutException {
		Map<String, String> singleConfirmMap = new HashMap<String, String>();
		singleConfirmMap.put("passengerTicketStr",
				getPassengerTicketStr(passengers, seat,isSubmitEndorse));
		singleConfirmMap.put("oldPassengerStr", getOldPassengerStr(passengers));
		singleConfirmMap.put("randCode", randCode);
		singleConfirmMap.put("key_check_isChange",
				map.get("key_check_isChange"));
		singleConfirmMap.put("leftTicketStr", map.get("leftTicketStr"));
		singleConfirmMap.put("train_location", ticket.getTrainLocation());
		singleConfirmMap.put("_json_att", "");
		singleConfirmMap.put("REPEAT_SUBMIT_TOKEN",
				map.get("globalRepeatSubmitToken"));
		singleConfirmMap.put("purpose_codes", "00");
		String tempUrl;
		if (isSubmitEndorse) {
			singleConfirmMap.put("roomType", "00");
			tempUrl = CONFIRM_ENDORSE;
		} else {
			tempUrl = CONFIRM_SINGLE;
		}
		RequestFuture<String> future = RequestFuture.newFuture();

		StringRequestCookie confirmSingleRequest = new StringRequestCookie(
				Method.POST, tempUrl, future, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
						T.showShortToast(context, "onErrorResponse");
					}
				}, singleConfirmMap);
		confirmSingleRequest.setTag(TAG);
		queue.add(confirmSingleRequest);
		boolean isSuccess=false;
		try {
			String result = future.get(20, TimeUnit.SECONDS);
			JSONObject temp = new JSONObject(result);
			if(temp.getJSONArray("messages").length()==0){
				isSuccess =true;
			}else{
				isSuccess=false;
				errMsg=temp.getJSONObject("data").getString("errMsg");
			}
		} catch (JSONException e) {
			isSuccess= false;
			e.printStackTrace();
			iHandError.onHandError(new NetworkError());
			showToastOnMainThread(e.getMessage());
		}
		
		return isSuccess;
	}

	/**
	 * Non-queue confirm, used when isAsync is false. Compared with confirmSigle, it adds tour_flag
	 * and dwAll N, leaves out leftTicketStr, and posts to confirmResign or confirmSingle. The
	 * success rule is the same: an empty messages array, otherwise errMsg from data.errMsg.
	 */
	private boolean singleConfirm(Object TAG, final IhandError iHandError,
			List<Passenger> passengers, Ticket ticket, Seat seat,
			String randCode, boolean isSubmitEndorse,
			Map<String, String> map) throws InterruptedException,
			ExecutionException, TimeoutException {
		boolean isSuccess = false;
		Map<String, String> singleConfirmMap = new HashMap<String, String>();
		singleConfirmMap.put("passengerTicketStr",
				getPassengerTicketStr(passengers, seat,isSubmitEndorse));
		singleConfirmMap.put("oldPassengerStr", getOldPassengerStr(passengers));
		if (isSubmitEndorse) {
			singleConfirmMap.put("tour_flag", "gc");
		} else {
			singleConfirmMap.put("tour_flag", "dc");
		}
		singleConfirmMap.put("randCode", randCode);
		singleConfirmMap.put("key_check_isChange",
				map.get("key_check_isChange"));
		singleConfirmMap.put("train_location", ticket.getTrainLocation());
		singleConfirmMap.put("_json_att", "");
		singleConfirmMap.put("REPEAT_SUBMIT_TOKEN",
				map.get("globalRepeatSubmitToken"));
		singleConfirmMap.put("purpose_codes", "00");
		singleConfirmMap.put("dwAll", "N");
		RequestFuture<String> future = RequestFuture.newFuture();

		String tempUrl;
		if (isSubmitEndorse) {
			tempUrl = RESIGN_CONFIRM;
		} else {
			tempUrl = SINGLE_CONFIRM;
		}
		StringRequestCookie confirmSingleRequest = new StringRequestCookie(
				Method.POST, tempUrl, future, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
						T.showShortToast(context, "onErrorResponse");
					}
				}, singleConfirmMap);
		confirmSingleRequest.setTag(TAG);
		queue.add(confirmSingleRequest);
		try {
			String result = future.get(20, TimeUnit.SECONDS);
			JSONObject temp = new JSONObject(result);
			if(temp.getJSONArray("messages").length()==0){
				isSuccess=true;
			}else{
				isSuccess=false;
				errMsg=temp.getJSONObject("data").getString("errMsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			iHandError.onHandError(new NetworkError());
			showToastOnMainThread(e.getMessage());
		}

		return isSuccess;
	}

	/**
	 * Blocking poll for the queued order's outcome. A positive waitTime sleeps and asks again by
	 * recursion, each round on the calling thread. The answer is true only once the site reports a
	 * finished order.
	 */
	private boolean queryOrderWaitTime(final Object TAG,
			Map<String, String> map, final IhandError iHandError,boolean isSubmitEndorse)
			throws InterruptedException, ExecutionException, TimeoutException {
		boolean result=false;
		Map<String, String> requestMap = new HashMap<String, String>();
		// java.util.Random with a fixed seed yields the same sequence, so this value is identical
		// on every call.
		requestMap.put("random", "" + new Random(100).nextInt());
		if(isSubmitEndorse){
			requestMap.put("tourFlag", "gc");
		}else{
			requestMap.put("tourFlag", "dc");
		}
		requestMap.put("_json_att", "");
		requestMap.put("REPEAT_SUBMIT_TOKEN",
				map.get("globalRepeatSubmitToken"));

		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequestCookie waitTimeRequest = new StringRequestCookie(Method.GET,
				QUERY_ORDER_WAITTIME, future, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
						T.showShortToast(context, "onErrorResponse");
					}
				}, requestMap);
		waitTimeRequest.setTag(TAG);
		queue.add(waitTimeRequest);

		// Outside the try, so a timeout, interruption or execution failure is thrown to the caller
		// instead of being reported through iHandError.
		String waitTimeResult = future.get(20, TimeUnit.SECONDS);
		try {
			JSONObject jsonObject = new JSONObject(waitTimeResult);
			// waitTime arrives as a string and is parsed here; a non-numeric value throws
			// NumberFormatException, which this catch does not handle.
			int waitTime = Integer.valueOf(jsonObject.getJSONObject("data")
					.getString("waitTime"));
			// Outcomes: -1, or 0 with a non-empty orderId, succeed. -2 fails with errMsg from
			// data.msg. Any other value of 0 or less fails without setting errMsg. A positive
			// value waits and asks again.
			if (waitTime <= 0) {
				if (waitTime == -1 || (waitTime == 0 && !TextUtils.isEmpty(jsonObject.getJSONObject("data").optString("orderId")))) {
					result = true;
				} else if(waitTime == -2){
					errMsg=jsonObject.getJSONObject("data").getString("msg");
				}
			} else {
				// Worked example: waitTime 4 sleeps 4000 ms, raises count from 0 to 1 and
				// recurses. Once count exceeds MAX_COUNT the call returns false, and the recursion
				// is at most 101 calls deep.
				if (count <= MAX_COUNT) {
					count++;
					// waitTime 以秒为单位
					Thread.sleep(waitTime * 1000);
					result = queryOrderWaitTime(TAG, map, iHandError,isSubmitEndorse);
				}
			}
		} catch (JSONException e) {
			iHandError.onHandError(new NetworkError());
			showToastOnMainThread(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Blocking submission of a normal order, for a worker thread. map must be the what=1 map from
	 * prepareSubmitOrder, and points are the captcha answer. After checkOrderInfo, isAsync picks
	 * the branch. The queue branch runs getQueueCount, confirmSigle and the wait-time poll; the
	 * other branch runs singleConfirm. The handler gets what=3 on success and what=4 with errMsg
	 * when any step fails.
	 */
	public void submitOrder(Object TAG, Map<String, String> map,
			List<Point> points, List<Passenger> passengers, Seat seat,
			Ticket ticket, IhandError iHandError, Handler handler)
			throws InterruptedException, ExecutionException, TimeoutException,
			JSONException {
		HttpsTrustManager.install();
		String randCode = getRandCode(points);
		// 3.check order info
		boolean isOrderInfoSubmit = checkOrderInfo(TAG,
				map.get("globalRepeatSubmitToken"), randCode, passengers, seat,
				iHandError,false);
		if (isOrderInfoSubmit) {
			boolean isAsync = isAsync(TAG, iHandError,
					map.get("isAsync"));
			if (isAsync) {
				getQueueCount(TAG, ticket, seat, map, iHandError);

				boolean isConfirmSigle = confirmSigle(TAG, passengers, seat,
						randCode, map, ticket, iHandError,false);
				if (isConfirmSigle) {
					count = 0;
					// The static field holds this same object, because the private constructor is
					// only called from getInstance.
					boolean isQueryOrderWaitTime = chinaRailwayBiz
							.queryOrderWaitTime(TAG, map, iHandError,false);
					if (isQueryOrderWaitTime) {
						Message message = Message.obtain();
						message.what = 3;
						handler.sendMessage(message);
					}else{
						sendFailedMessage(handler);
					}
				}else{
					sendFailedMessage(handler);
				}
			} else {
				boolean isSingleConfirm = singleConfirm(TAG, iHandError,
						passengers, ticket, seat, randCode, false, map);
				if (isSingleConfirm) {
					Message message = Message.obtain();
					message.what = 3;
					handler.sendMessage(message);
				}else{
					sendFailedMessage(handler);
				}
			}
		}else{
			sendFailedMessage(handler);
		}
	}
	
	/**
	 * Sends what=4 with errMsg as obj; obj is null if no step has ever set errMsg.
	 */
	private void sendFailedMessage(Handler handler){
		Message message=Message.obtain();
		message.what=4;
		message.obj=errMsg;
		handler.sendMessage(message);
	}
	
	/**
	 * Endorse counterpart of submitOrder: every step gets the endorse flag, so gc tour flags and
	 * resign endpoints are used. In the queue branch, a successful wait is followed by
	 * getResultOrder with the old ticket's sequence number and the token. Success in either branch
	 * sends what=5 and failure sends what=4; a JSONException from getResultOrder is not caught and
	 * reaches the caller.
	 */
	public void submitEndorseOrder(Object TAG, Map<String, String> map,
			List<Point> points, List<Passenger> passengers, Seat seat,
			Ticket ticket, IhandError iHandError, Handler handler,ChinaRailwayTicket chinaRailwayTicket)
			throws InterruptedException, ExecutionException, TimeoutException,
			JSONException{
		HttpsTrustManager.install();
		String randCode = getRandCode(points);
		// 3.check order info
		boolean isOrderInfoSubmit = checkOrderInfo(TAG,
				map.get("globalRepeatSubmitToken"), randCode, passengers, seat,
				iHandError,true);
		if (isOrderInfoSubmit) {
			boolean isAsync = isAsync(TAG, iHandError,
					map.get("isAsync"));
			if (isAsync) {
				getQueueCount(TAG, ticket, seat, map, iHandError);

				boolean isConfirmSigle = confirmSigle(TAG, passengers, seat,
						randCode, map, ticket, iHandError,true);
				if (isConfirmSigle) {
					count = 0;
					boolean isQueryOrderWaitTime = chinaRailwayBiz
							.queryOrderWaitTime(TAG, map, iHandError,true);
					if (isQueryOrderWaitTime) {
						boolean isGetResult=getResultOrder(TAG, chinaRailwayTicket.getSequence_no(), map.get("globalRepeatSubmitToken"), iHandError);
						if(isGetResult){
							Message message = Message.obtain();
							message.what = 5;
							handler.sendMessage(message);
						}else{
							sendFailedMessage(handler);
						}
						
					}else{
						sendFailedMessage(handler);
					}
				}else{
					sendFailedMessage(handler);
				}
			} else {
				boolean isSingleConfirm = singleConfirm(TAG, iHandError,
						passengers, ticket, seat, randCode, true, map);
				if (isSingleConfirm) {
					Message message = Message.obtain();
					message.what = 5;
					handler.sendMessage(message);
				}else{
					sendFailedMessage(handler);
				}
			}
		}else{
			sendFailedMessage(handler);
		}
	}
	/**
	 * 获取未完成订单
	 */
	public void queryMyOrderNoComplete(Object TAG, final IOrder iOrder) {
		// A body that contains data but not orderCacheDTO is parsed from orderDBList on an
		// AsyncTask, which yields orders marked unfinished. Any other body is reported as no data.
		StringRequestCookie queryMyNoCompleteOrderRequest = new StringRequestCookie(
				Method.GET, ORDER_NO_COMPLETE,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response.contains("data") && !response.contains("orderCacheDTO")) {
						new ChinaRailwayBiz.EncapsulatOrderTask(iOrder, "orderDBList")
								.execute(response);
						} else {
							iOrder.onNoData();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iOrder.onHandError(error);
					}
				}, null);
		queue.add(queryMyNoCompleteOrderRequest.setTag(TAG));
	}

	/**
	 * 取消订单
	 * 
	 * @param TAG
	 *            请求标签
	 * @param sequenceNo
	 *            订单号
	 * @param iResult
	 *            接口回调
	 */
	public void cancelOrder(final Object TAG, final String sequenceNo,
			final IResult iResult) {
		// Two chained requests: a GET of the unfinished-order page, whose body is ignored, then
		// from its success callback a POST of the cancel with GsonUtil's params for sequenceNo. If
		// the first GET fails, the cancel is never sent.
		HttpsTrustManager.install();
		StringRequestCookie initDCRequest = new StringRequestCookie(Method.GET,
				"https://kyfw.12306.cn/otn/queryOrder/initNoComplete",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						StringRequestCookie cancelOrderRequest = new StringRequestCookie(
								Method.POST,
								CANCEL_ORDER,
								new Listener<String>() {

									@Override
									public void onResponse(String response) {
										Log.i("ChinaRailwayBiz", "cancel order:" + response);
										try {
											// existError N means the cancel went through; both
											// outcomes pass an empty string.
											if ("N".equals(new JSONObject(response).getJSONObject("data").getString("existError"))) {
												iResult.onSucceed("");
											} else {
												iResult.onFailed("");
											}
										} catch (JSONException e) {
											iResult.onHandError(new NetworkError());
											e.printStackTrace();
											T.showShortToast(context, e.getMessage());
										}
									}
								},
								new ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										iResult.onHandError(error);
										Log.i("ChinaRailwayBiz", "cancel order failed");
									}
								}, GsonUtil.getCancelOrderParams(sequenceNo));
						cancelOrderRequest.setTag(TAG);
						queue.add(cancelOrderRequest);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, null);
		initDCRequest.setTag(TAG);
		queue.add(initDCRequest);
	}

	/**
	 * 查询历史订单
	 * 
	 * @param TAG
	 *            请求标签
	 * @param pageIndex
	 *            页数
	 * @param iOrder
	 *            接口回调
	 */
	public void queryHistoryOrder(Object TAG, int pageIndex, final IOrder iOrder) {
		// 去除现在时刻的一天，以此来过滤现在的时刻
		Calendar queryEndDate = Calendar.getInstance();
		queryEndDate.add(Calendar.DATE, -1);
		// The formatter uses the device's default locale and gives yyyy-MM-dd strings for the
		// query range.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String endDate = simpleDateFormat.format(queryEndDate.getTime());

		// 由开始时刻减去一个月的月份，查找到从前一个月至今的订单
		queryEndDate.add(Calendar.MONTH, -1);
		// Calendar clamps the day when going back a month: if yesterday was the 31st and the
		// previous month has 30 days, the start is the 30th of that month.
		String startDate = simpleDateFormat.format(queryEndDate.getTime());

		Map<String, String> params = new HashMap<String, String>();
		// pageSize 8 per page. query_where is H here and G in the unused-order queries; these two
		// values are what tell the two kinds of query apart.
		params.put("come_from_flag", "my_order");
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("queryEndDate", endDate);
		params.put("queryStartDate", startDate);
		params.put("queryType", "2");
		params.put("pageSize", "8");
		params.put("query_where", "H");
		params.put("sequeue_train_name", "");
		StringRequestCookie queryOrderRequest = new StringRequestCookie(
				Method.POST, QUERY_ORDER, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Only the presence of data is checked. The parsed orders come from
						// OrderDTODataList, so the task marks them finished.
						if (response.contains("data")) {
						new ChinaRailwayBiz.EncapsulatOrderTask(iOrder, "OrderDTODataList")
								.execute(response);
						} else {
							iOrder.onNoData();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iOrder.onHandError(error);
					}
				}, params);

		queryOrderRequest.setTag(TAG);
		queue.add(queryOrderRequest);
	}
	/**
	 * 查询待使用的订单
	 * @param TAG 请求标签
	 * @param pageIndex 页数
	 * @param iOrder 接口回调
	 */
	public void queryUnusedOrder(Object TAG, int pageIndex,
			final IOrder iOrder) {
		// Covers today through two months ahead, page size 8, query_where G. A body containing
		// orderCacheDTO is reported as no data.
		Calendar queryEndDate = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String startDate = simpleDateFormat.format(queryEndDate.getTime());

		// 查询从今天起两个月内的订单
		queryEndDate.add(Calendar.MONTH, 2);
		String endDate = simpleDateFormat.format(queryEndDate.getTime());

		Map<String, String> params = new HashMap<String, String>();
		params.put("come_from_flag", "my_order");
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("queryEndDate", endDate);
		params.put("queryStartDate", startDate);
		params.put("queryType", "2");
		params.put("pageSize", "8");
		params.put("query_where", "G");
		params.put("sequeue_train_name", "");
		StringRequestCookie queryOrderRequest = new StringRequestCookie(
				Method.POST, QUERY_ORDER, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response.contains("data") && !response.contains("orderCacheDTO")) {
						new ChinaRailwayBiz.EncapsulatOrderTask(iOrder, "OrderDTODataList")
								.execute(response);
						} else {
							iOrder.onNoData();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iOrder.onHandError(error);
					}
				}, params);

		queryOrderRequest.setTag(TAG);
		queue.add(queryOrderRequest);
	}
	
	
	/**
	 * Sorts the list in place and returns the same list: first by coach_no as an integer, then by
	 * seat_name as text. Coaches 02 and 10 compare as 2 and 10, and a non-numeric coach_no throws
	 * NumberFormatException. Seat names compare character by character, so a name starting 10
	 * sorts before one starting 9.
	 */
	private static List<ChinaRailwayTicket> sortList(List<ChinaRailwayTicket> chinaRailwayTickets){
		Collections.sort(chinaRailwayTickets, new Comparator<ChinaRailwayTicket>() {

			@Override
			public int compare(ChinaRailwayTicket lhs, ChinaRailwayTicket rhs) {
				if(Integer.valueOf(lhs.getCoach_no())>Integer.valueOf(rhs.getCoach_no())){
					return 1;
				}else if(Integer.valueOf(lhs.getCoach_no())<Integer.valueOf(rhs.getCoach_no())){
					return -1;
				}else{
					return lhs.getSeat_name().compareTo(rhs.getSeat_name());
				}
			}
			
		});
		return chinaRailwayTickets;
	}

	/**
	 * 查询特定的待使用的订单
	 * @param TAG 请求标签
	 * @param trainName 车次名称（大小写均可）
	 * @param iOrder 接口回调
	 */
	public void queryCertainUnusedOrder(Object TAG,String trainName,
			final IOrder iOrder) {

		// Uses the same window and filters as queryUnusedOrder, narrowed by trainName and always
		// page 0. Only the data check is applied to the body.
		Calendar queryEndDate = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String startDate = simpleDateFormat.format(queryEndDate.getTime());

		// 查询从今天起两个月内的订单
		queryEndDate.add(Calendar.MONTH, 2);
		String endDate = simpleDateFormat.format(queryEndDate.getTime());

		Map<String, String> params = new HashMap<String, String>();
		params.put("come_from_flag", "my_order");
		params.put("pageIndex", "0");
		params.put("queryEndDate", endDate);
		params.put("queryStartDate", startDate);
		params.put("queryType", "2");
		params.put("pageSize", "8");
		params.put("query_where", "G");
		params.put("sequeue_train_name", trainName);
		StringRequestCookie queryOrderRequest = new StringRequestCookie(
				Method.POST, QUERY_ORDER, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response.contains("data")) {
						new ChinaRailwayBiz.EncapsulatOrderTask(iOrder, "OrderDTODataList")
								.execute(response);
						} else {
							iOrder.onNoData();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iOrder.onHandError(error);
					}
				}, params);
		queryOrderRequest.setTag(TAG);
		queue.add(queryOrderRequest);

	}

	/**
	 * 查询订单
	 * 
	 * @param TAG
	 *            请求标签
	 * @param pageIndex
	 *            页数
	 * @param iOrder
	 *            接口回调
	 */
	public void queryOrder(final Object TAG, int pageIndex, final IOrder iOrder) {
		// Collects the merged page-0 result; both nested callbacks add to this one list before it
		// is delivered.
		final List<ChinaRailwayOrder> data = new ArrayList<ChinaRailwayOrder>();

		// Page 0 merges two queries: unused orders first, then the unfinished-order query, whose
		// first order (if any) goes to index 0. iOrder.onOrder receives the merged list even when
		// both are empty, so onNoData is never called on this path. Later pages go straight to
		// queryUnusedOrder.
		if (pageIndex == 0) {
			final IOrder noCompleteOrder = new IOrder() {
				@Override
				public void onOrder(List<ChinaRailwayOrder> orders) {
					if (orders.size() != 0) {
						// Only the first unfinished order is taken, and it goes ahead of the
						// unused ones.
						data.add(0, orders.get(0));
					}
					// Calling onNoData here sends both outcomes through the same final delivery of
					// data.
					onNoData();
				}

				@Override
				public void onNoData() {
					iOrder.onOrder(data);
				}

				@Override
				public void onHandError(VolleyError volleyError) {
					iOrder.onHandError(volleyError);
				}
			};
			queryUnusedOrder(TAG, pageIndex, new IOrder() {
				@Override
				public void onOrder(List<ChinaRailwayOrder> orders) {
					data.addAll(orders);
					// The unfinished-order query starts only after the unused orders are in data,
					// so the index-0 insert lands ahead of them.
					queryMyOrderNoComplete(TAG, noCompleteOrder);
				}

				@Override
				public void onNoData() {
					queryMyOrderNoComplete(TAG, noCompleteOrder);
				}

				@Override
				public void onHandError(VolleyError volleyError) {
					iOrder.onHandError(volleyError);
				}
			});
		} else {
			queryUnusedOrder(TAG, pageIndex, iOrder);
		}
	}

	/**
	 * 支付订单流程，访问需要在非UI线程中
	 * 
	 * @param TAG
	 *            请求标签
	 * @param sequenceNo
	 *            订单号
	 * @param handler
	 *            UI线程
	 */
	public void pay(Object TAG, String sequenceNo, final Handler handler,boolean isEndorse)
			throws InterruptedException, ExecutionException, TimeoutException,
			JSONException {
		// Blocking pay flow for a worker thread. It sends continue-pay with pay_flag resign or
		// pay. On existError N it loads the pay init page, then sends paycheck. If data.flag is
		// true, the handler gets what=6 with the seven payForm fields as a map. A false flag, or
		// an existError other than N, sends what=0 with a VolleyError built from errMsg.
		Map<String, String> preparePayParams = new HashMap<String, String>();
		preparePayParams.put("sequence_no", sequenceNo);
		if(isEndorse){
			preparePayParams.put("pay_flag", "resign");
		}else{
			preparePayParams.put("pay_flag", "pay");
		}
		preparePayParams.put("_json_att", "");

		RequestFuture<String> continueFuture = RequestFuture.newFuture();
		StringRequestCookie preparePayRequest = new StringRequestCookie(
				Method.POST, CONTINE_ORDER, continueFuture,
				new ErrorListener() {
					// Request failures reach the handler as what=0 carrying the VolleyError, the
					// same code that sendErrorMessage uses.
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, preparePayParams);
		preparePayRequest.setTag(TAG);
		queue.add(preparePayRequest);
		String continueOrderResult = continueFuture.get(20, TimeUnit.SECONDS);

		JSONObject jsonObject = new JSONObject(continueOrderResult);
		if ("N".equals(jsonObject.getJSONObject("data").getString("existError"))) {
			RequestFuture<String> checkOrderFuture = RequestFuture.newFuture();

			StringRequestCookie checkOrderCookieRequest = new StringRequestCookie(
					Method.GET, PAYORDER_INIT, checkOrderFuture,
					new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = error;
							handler.sendMessage(message);
						}
					}, null);
			checkOrderCookieRequest.setTag(TAG);
			queue.add(checkOrderCookieRequest);

			// The body is discarded; waiting here makes sure paycheck is not enqueued until the
			// init page has returned.
			checkOrderFuture.get(20, TimeUnit.SECONDS);

			Map<String, String> payInfoParams = new HashMap<String, String>();
			payInfoParams.put("_json_att", "");

			RequestFuture<String> payGoFuture = RequestFuture.newFuture();

			StringRequestCookie payRequest = new StringRequestCookie(
					Method.POST, PAY_CHECK, payGoFuture, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = error;
							handler.sendMessage(message);
						}
					}, payInfoParams);
			payRequest.setTag(TAG);
			queue.add(payRequest);

			String payGoResult = payGoFuture.get(20, TimeUnit.SECONDS);
			JSONObject payGoJSONObject = new JSONObject(payGoResult);

			boolean flag = payGoJSONObject.getJSONObject("data").getBoolean(
					"flag");
			if (flag) {
				JSONObject knockOutPayFormDTO = payGoJSONObject.getJSONObject(
						"data").getJSONObject("payForm");
				String epayurl = knockOutPayFormDTO.getString("epayurl");
				String interfaceName = knockOutPayFormDTO
						.getString("interfaceName");
				String interfaceVersion = knockOutPayFormDTO
						.getString("interfaceVersion");
				String tranData = knockOutPayFormDTO.getString("tranData");
				String merSignMsg = knockOutPayFormDTO.getString("merSignMsg");
				String appId = knockOutPayFormDTO.getString("appId");
				String transType = knockOutPayFormDTO.getString("transType");

				Map<String, String> payParams = new HashMap<String, String>();
				payParams.put("epayurl", epayurl);
				payParams.put("interfaceName", interfaceName);
				payParams.put("interfaceVersion", interfaceVersion);
				payParams.put("tranData", tranData);
				payParams.put("merSignMsg", merSignMsg);
				payParams.put("appId", appId);
				payParams.put("transType", transType);

				Message message = Message.obtain();
				message.what = 6;
				message.obj = payParams;
				handler.sendMessage(message);
			} else {
				errMsg = "查询未完成订单出错";
				sendErrorMessage(handler);
			}
		} else {
			// On this endpoint the reason is under errorMsg, not errMsg as in the submit steps.
			errMsg = jsonObject.getJSONObject("data").getString("errorMsg");
			sendErrorMessage(handler);
		}
	}

	/**
	 * Shares what=0 with the request error listeners, so the handler treats site-reported failures
	 * and network errors alike, with errMsg as the VolleyError's message.
	 */
	private void sendErrorMessage(Handler handler) {
		Message message = Message.obtain();
		message.what = 0;
		message.obj = new VolleyError(errMsg);
		handler.sendMessage(message);
	}

	/**
	 * 添加乘车人
	 * 
	 * @param TAG
	 *            请求标签
	 * @param addPassengersParams
	 *            添加乘车人的信息
	 * @param iResult
	 *            接口回调
	 */
	public void addPassenger(Object TAG,
			Map<String, String> addPassengersParams, final IResult iResult) {
		// The caller's map is posted as the form unchanged; onPassengerResult reads the answer.
		StringRequestCookie addPassengerRequest = new StringRequestCookie(
				Method.POST, ADD_PASSENGERS, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						onPassengerResult(response, iResult);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, addPassengersParams);
		addPassengerRequest.setTag(TAG);
		queue.add(addPassengerRequest);
	}

	/**
	 * 编辑乘车人
	 * 
	 * @param TAG
	 *            请求标签
	 * @param editPassengerParams
	 *            编辑乘车人信息
	 * @param iResult
	 *            结果回调
	 */
	public void editPassenger(Object TAG,
			Map<String, String> editPassengerParams, final IResult iResult) {
		// Same flow as addPassenger, against the edit endpoint.
		StringRequestCookie editPassengerRequest = new StringRequestCookie(
				Method.POST, EDIT_PASSENGERS, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						onPassengerResult(response, iResult);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, editPassengerParams);
		editPassengerRequest.setTag(TAG);
		queue.add(editPassengerRequest);
	}

	/**
	 * 删除乘车人
	 * 
	 * @param TAG
	 *            请求标签
	 * @param deletePassengerParams
	 *            删除乘车人的信息
	 * @param iResult
	 *            结果回调
	 */
	public void deletePassenger(Object TAG,
			Map<String, String> deletePassengerParams, final IResult iResult) {
		// Same flow as addPassenger, against the delete endpoint.
		StringRequestCookie deletePassengerRequest = new StringRequestCookie(
				Method.POST, DELETE_PASSENGERS, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						onPassengerResult(response, iResult);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, deletePassengerParams);
		deletePassengerRequest.setTag(TAG);
		queue.add(deletePassengerRequest);
	}

	// 添加、编辑、删除乘车人的结果：data.flag 为 true 成功，否则 data.message 为原因
	private void onPassengerResult(String response, IResult iResult) {
		// A body without data is reported as a network error without any parsing; a JSON failure
		// also shows a toast.
		if (response.contains("data")) {
			try {
				JSONObject data = new JSONObject(response).getJSONObject("data");
				if (data.getBoolean("flag")) {
					iResult.onSucceed("");
				} else {
					iResult.onFailed(data.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				iResult.onHandError(new NetworkError());
				T.showShortToast(context, e.getMessage());
			}
		} else {
			iResult.onHandError(new NetworkError());
		}
	}

	/**
	 * 退票确认
	 * 
	 * @param TAG
	 *            请求标签
	 * @param iResult
	 *            结果回调
	 */
	public void returnTicketAffirm(Object TAG, ChinaRailwayTicket ticket,
			final IResult iResult) {
		// Sends the ticket's fields as the refund confirmation form. On success, the listener gets
		// a map of ticket_price, return_price and return_cost as strings.
		Map<String, String> params = new HashMap<String, String>();
		params.put("_json_att", "");
		params.put("batch_no", ticket.getBatch_no());
		params.put("coach_name", ticket.getCoach_name());
		params.put("coach_no", ticket.getCoach_no());
		params.put("from_station_name", ticket.getFrom_station_name());
		params.put("passenger_name", ticket.getPassenger_name());
		params.put("seat_name", ticket.getSeat_name());
		params.put("seat_no", ticket.getSeat_no());
		params.put("seat_type_name", ticket.getSeat_type_name());
		params.put("sequence_no", ticket.getSequence_no());
		params.put("start_time", ticket.getStart_time());
		params.put("start_train_date_page", ticket.getStart_train_date_page());
		params.put("to_station_name", ticket.getTo_station_name());
		params.put("train_code", ticket.getStation_train_code());
		params.put("train_date", ticket.getTrain_date());
		StringRequestCookie request = new StringRequestCookie(Method.POST,
				RETURN_TICKET_AFFIRM, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// These are substring checks on the raw body, in this order: no data is a
						// network error, any errMsg text is a failure with an empty reason,
						// otherwise the prices are parsed.
						if (!response.contains("data")) {
							iResult.onHandError(new NetworkError());
						} else if (response.contains("errMsg")) {
							iResult.onFailed("");
						} else {
							try {
								JSONObject result = new JSONObject(response).getJSONObject("data");
								Map<String, String> map = new HashMap<String, String>();
								map.put("ticket_price", result.getString("ticket_price"));
								map.put("return_price", result.getString("return_price"));
								map.put("return_cost", result.getString("return_cost"));
								iResult.onSucceed(map);
							} catch (JSONException e) {
								e.printStackTrace();
								iResult.onHandError(new NetworkError());
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, params);
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 退票
	 * 
	 * @param TAG
	 *            请求标签
	 * @param iResult
	 *            结果回调
	 */
	public void returnTicket(Object TAG, final IResult iResult) {
		// Sends only _json_att, with no ticket field, so this call does not choose which ticket is
		// refunded. Success needs status true and no errmes text in the body.
		Map<String, String> params = new HashMap<String, String>();
		params.put("_json_att", "");
		StringRequestCookie request = new StringRequestCookie(Method.POST,
				RETURN_TICKET, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("ticket", response);
						try {
							if (!response.contains("data")) {
								iResult.onHandError(new NetworkError());
							} else if (new JSONObject(response).getBoolean("status") && !response.contains("errmes")) {
								iResult.onSucceed("");
							} else {
								iResult.onFailed("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							iResult.onHandError(new NetworkError());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, params);
		request.setTag(TAG);

		queue.add(request);
	}

	/**
	 * 准备改签信息
	 * 
	 * @param tickets
	 *            需要改签的票
	 * @param iResult
	 *            返回查询到的可以改签票的详细信息
	 */
	public void prepareEndorseTicket(Object TAG,
			List<ChinaRailwayTicket> tickets, final IResult iResult) {
		// tickets must not be empty, because the sequence number is taken from the first ticket.
		// existError N means success; otherwise the reason is data.errorMsg, or an empty string
		// when it is absent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ticketkey", getEndorseParams(tickets));
		params.put("sequenceNo", tickets.get(0).getSequence_no());
		params.put("changeTSFlag", "N");
		params.put("_json_att", "");
		StringRequestCookie request = new StringRequestCookie(Method.POST,
				ENDORSE_TICKET, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response).getJSONObject("data");
							if ("N".equals(result.getString("existError"))) {
								iResult.onSucceed("");
							} else {
								iResult.onFailed(result.optString("errorMsg"));
							}
						} catch (JSONException e) {
							iResult.onHandError(new NetworkError());
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, params);
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Writes one seq,batch,coach,seat,date# group per ticket and keeps the trailing #: two tickets
	 * give s,b1,c1,n1,d1#s,b2,c2,n2,d2#.
	 */
	private String getEndorseParams(List<ChinaRailwayTicket> tickets) {
		StringBuilder builder = new StringBuilder();
		for (ChinaRailwayTicket t : tickets) {
			builder.append(t.getSequence_no()).append(",")
					.append(t.getBatch_no()).append(",")
					.append(t.getCoach_no()).append(",")
					.append(t.getSeat_no()).append(",")
					.append(t.getStart_train_date_page()).append("#");
		}
		return builder.toString();
	}

	/**
	 * Blocking. It posts the order sequence number and token to the resign-queue result endpoint
	 * and returns data.submitStatus. JSON errors are thrown rather than reported.
	 */
	public boolean getResultOrder(Object TAG, String sequenceNo,String token,final IhandError iHandError)
			throws InterruptedException, ExecutionException, TimeoutException,
			JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderSequence_no", sequenceNo);
		params.put("_json_att", "");
		params.put("REPEAT_SUBMIT_TOKEN", token);
		RequestFuture<String> futureRequest = RequestFuture.newFuture();
		StringRequestCookie request = new StringRequestCookie(Method.POST,
				GC_QUEUE, futureRequest,new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iHandError.onHandError(error);
						T.showShortToast(context, "onErrorResponse");
					}
				}, params);
		request.setTag(TAG);
		queue.add(request);

		String result = futureRequest.get(20, TimeUnit.SECONDS);

		JSONObject jsonObject = new JSONObject(result);
		JSONObject object = jsonObject.getJSONObject("data");
		return object.getBoolean("submitStatus");
	}

	/**
	 * Blocking endorse payment confirmation. It sends continue-pay with pay_flag resign. On
	 * existError N it runs payOrderInit and then payConfirm, which sends what=7 or 8; any other
	 * existError sends what=8 at once.
	 */
	public void endroseRightNow(Object TAG, final Handler handler,
			String sequenceNo) throws InterruptedException, ExecutionException,
			TimeoutException, JSONException {
		Map<String, String> payParams = new HashMap<String, String>();
		payParams.put("sequence_no", sequenceNo);
		payParams.put("pay_flag", "resign");
		payParams.put("_json_att", "");
		RequestFuture<String> payRequestFuture = RequestFuture.newFuture();
		StringRequestCookie payRequest = new StringRequestCookie(Method.POST,
				CONTINE_ORDER, payRequestFuture, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, payParams);
		payRequest.setTag(TAG);
		queue.add(payRequest);
		String response = payRequestFuture.get(20, TimeUnit.SECONDS);

		JSONObject jsonObject = new JSONObject(response);
		if ("N".equals(jsonObject.getJSONObject("data").getString("existError"))) {
			Map<String, String> payInitParams = payOrderInit(TAG, handler);

			// Added to the scraped map so payConfirm posts it along with the page values.
			payInitParams.put("_json_att", "");
			payConfirm(TAG, payInitParams, handler);
		} else {
			Message message = Message.obtain();
			message.what = 8;
			handler.sendMessage(message);
		}

	}

	/**
	 * Loads the pay page and scrapes it. The confirm URL is payConfirmT when an element with id
	 * resignButtonT exists, and payConfirmN otherwise. From each script containing integration,
	 * the four named values are copied into the map, and the chosen URL is added under url.
	 */
	private Map<String, String> payOrderInit(Object TAG, final Handler handler)
			throws InterruptedException, ExecutionException, TimeoutException {
		RequestFuture<String> getPayOrderParamsFuture = RequestFuture.newFuture();

		StringRequestCookie getPayOrderParamsRequest = new StringRequestCookie(
				Method.GET, PAY_ORDER, getPayOrderParamsFuture,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, null);
		getPayOrderParamsRequest.setTag(TAG);
		queue.add(getPayOrderParamsRequest);

		String payOrderParamsHtml = getPayOrderParamsFuture.get(20,
				TimeUnit.SECONDS);

		Map<String, String> payParams = new HashMap<String, String>();
		Document document = Jsoup.parse(payOrderParamsHtml);
		String pay_confirm_url = PAY_CONFIRM_N;

		if (document.getElementById("resignButtonT") != null) {
			pay_confirm_url = PAY_CONFIRM_T;
		}
		Elements scripts = document.getElementsByTag("script");
		for (Element script : scripts) {
			String scriptStr = script.toString();
			if (scriptStr.contains("integration")) {
				String[] strArr = scriptStr.split(";");
				for (String str : strArr) {
					// Worked example: the statement var batch_no = '1' splits into var batch_no
					// and '1', and 1 is stored. Only the piece between the first and second = is
					// kept, so a value containing = is cut short at that point.
					String[] s = str.split("=");
					if (s[0].contains("sequence_no")) {
						payParams.put("sequence_no", s[1].trim()
								.replace("'", ""));
					} else if (s[0].contains("batch_no")) {
						payParams.put("batch_no", s[1].trim().replace("'", ""));
					} else if (s[0].contains("parOrderDTOJson")) {
						// Escaped quotes inside the embedded JSON become plain quotes, so the
						// value is sent as JSON text.
						payParams.put("parOrderDTOJson",
								s[1].trim().replace("'", "").replace("\\\"", "\""));
					} else if (s[0].contains("oldTicketDTOJson")) {
						payParams.put("oldTicketDTOJson",
								s[1].trim().replace("'", "").replace("\\\"", "\""));

					}
				}
			}
		}
		payParams.put("url", pay_confirm_url);
		return payParams;
	}
	
	/**
	 * Posts the whole map, including its url entry, to the URL that entry names. data.resignStatus
	 * true sends what=7, and false sends what=8.
	 */
	private void payConfirm(Object TAG, Map<String, String> payParams,
			final Handler handler) throws InterruptedException,
			ExecutionException, TimeoutException, JSONException {
		RequestFuture<String> confirmPayFuture = RequestFuture.newFuture();

		StringRequestCookie confirmPayRequest = new StringRequestCookie(
				Method.POST, payParams.get("url"), confirmPayFuture,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, payParams);
		confirmPayRequest.setTag(TAG);
		queue.add(confirmPayRequest);

		String confirmPayResponse = confirmPayFuture.get(20, TimeUnit.SECONDS);
		JSONObject responseJsonObject = new JSONObject(confirmPayResponse);
		boolean resignStatus = responseJsonObject.getJSONObject("data")
				.getBoolean("resignStatus");
		if (resignStatus) {
			Message message = Message.obtain();
			message.what = 7;
			handler.sendMessage(message);
		} else {
			Message message = Message.obtain();
			message.what = 8;
			handler.sendMessage(message);
		}
	}

	/**
	 * Blocking endorse price lookup: continue-pay with pay_flag resign, then the pay page parsed
	 * with Jsoup. what=9 carries endrosePay, which is true when #payButton exists, plus payPrice
	 * and returnPrice as strings. An existError other than N sends what=0 with data.errorMsg.
	 */
	public void getEndroseInfo(Object TAG, String sequenceNo, final Handler handler)
			throws InterruptedException, ExecutionException, TimeoutException,
			JSONException {
		RequestFuture<String> endroseInfoFuture = RequestFuture.newFuture();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sequence_no", sequenceNo);
		params.put("pay_flag", "resign");
		params.put("_json_att", "");

		StringRequestCookie endoseRequest = new StringRequestCookie(
				Method.POST, CONTINE_ORDER, endroseInfoFuture,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, params);
		endoseRequest.setTag(TAG);

		queue.add(endoseRequest);

		String endroseInfoResponse = endroseInfoFuture.get(20, TimeUnit.SECONDS);
		JSONObject jsonobject = new JSONObject(endroseInfoResponse);
		
		
		if ("N".equals(jsonobject.getJSONObject("data").getString("existError"))) {
			RequestFuture<String> getEndorseInfoFuture = RequestFuture.newFuture();

			StringRequestCookie getEndorseInfoRequest = new StringRequestCookie(
					Method.GET, PAY_ORDER, getEndorseInfoFuture,
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = error;
							handler.sendMessage(message);
						}
					}, null);
			getEndorseInfoRequest.setTag(TAG);
			queue.add(getEndorseInfoRequest);

			String endrosePrice = getEndorseInfoFuture.get(20, TimeUnit.SECONDS);
			Map<String, String> priceMap = new HashMap<String, String>();
			Document document = Jsoup.parse(endrosePrice);

			Element showTotal = document.getElementById("payButton");
			Elements totalPriceE = document.getElementsByClass("total");

			if (showTotal != null) {
				priceMap.put("endrosePay", "true");
			} else {
				priceMap.put("endrosePay", "false");
			}
			// Jsoup joins the text of every element with class total using spaces, and 元 is
			// removed.
			String totalPrice = totalPriceE.text().replace("元", "");
			// Checked first, so text containing 改签 gives 0.0 for both prices even if refund labels
			// are also present.
			if(totalPrice.contains("改签")){
				priceMap.put("payPrice", "0.0");
				priceMap.put("returnPrice", "0.0");
			}else{
				if (totalPrice.contains("实际退还票款")) {
					// Split on the full-width colon; the last piece is the refund amount.
					String[] str = totalPrice.split("：");
					priceMap.put("payPrice", "0.0");
					priceMap.put("returnPrice", str[str.length - 1]);
				} else if (totalPrice.contains("退还原票票款")) {
					// Whitespace split: the first token holds the payment after its colon and the
					// last token the refund. Worked example: A：20.5 退还原票票款：10.0 gives payPrice
					// 20.5 and returnPrice 10.0. Text that matches none of the labels leaves both
					// prices out of the map.
					String[] str = totalPrice.split("\\s+");
					priceMap.put("payPrice", str[0].split("：")[1]);
					priceMap.put("returnPrice", str[str.length - 1].split("：")[1]);
				}
			}
			
			Message message = Message.obtain();
			message.what = 9;
			message.obj = priceMap;
			handler.sendMessage(message);
		} else {
			errMsg = jsonobject.getJSONObject("data").optString("errorMsg");
			sendErrorMessage(handler);
		}

	}

	/**
	 * Blocking. It reads the profile page and maps each .info-item inside .base-view blocks from
	 * its label text (asterisks and full-width colons removed, trimmed) to its .con text. A
	 * repeated label keeps the last value, and the map is sent as what=10.
	 */
	public void getPersonInfo(Object TAG, final Handler handler)
			throws InterruptedException, ExecutionException, TimeoutException {
		Map<String, String> personMap = new HashMap<String, String>();
		RequestFuture<String> personInfoFuture = RequestFuture.newFuture();
		StringRequestCookie personInfoRequest = new StringRequestCookie(
				Method.GET, GET_PERSON_INFO, personInfoFuture,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, null);

		personInfoRequest.setTag(TAG);
		queue.add(personInfoRequest);
		String personInfo = personInfoFuture.get(20, TimeUnit.SECONDS);
		Document document = Jsoup.parse(personInfo);

		Elements eles = document.getElementsByClass("base-view");
		for (Element e : eles) {
			Elements elements = e.getElementsByClass("info-item");
			for (Element element : elements) {
				Elements label = element.getElementsByClass("label");
				Elements info = element.getElementsByClass("con");
				personMap.put(label.text().replace("*", "").replace("：", "").trim(), info.text().trim());
			}
		}

		Message message = Message.obtain();
		message.what = 10;
		message.obj = personMap;
		handler.sendMessage(message);
	}

	/**
	 * Parses an order-list body off the main thread and hands the list to iOrder on the main
	 * thread. orderData names the array under data: orderDBList marks orders unfinished, and any
	 * other name marks them finished.
	 */
	static class EncapsulatOrderTask extends
			AsyncTask<String, Void, List<ChinaRailwayOrder>> {

		private IOrder iOrder;
		private String orderData;
		
		public EncapsulatOrderTask(IOrder iOrder,String orderData) {
			this.iOrder = iOrder;
			this.orderData=orderData;
		}

		@Override
		protected List<ChinaRailwayOrder> doInBackground(String... params) {
			String jsonStr = params[0];

			List<ChinaRailwayOrder> orders = new ArrayList<ChinaRailwayOrder>();

			try {
				JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("data");
				JSONArray orderArray = jsonObject.getJSONArray(orderData);
				for (int i = 0, size = orderArray.length(); i < size; i++) {
					ChinaRailwayOrder chinaRailwayOrder = new ChinaRailwayOrder();
					JSONObject orderObject = orderArray.getJSONObject(i);

					String sequence_no = orderObject.getString("sequence_no");
					String order_date = orderObject.getString("order_date");
					String ticket_price_all = orderObject
							.getString("ticket_price_all");
					String start_train_date_page = orderObject
							.getString("start_train_date_page");
					String start_time_page = orderObject
							.getString("start_time_page");
					String arrive_time_page = orderObject
							.getString("arrive_time_page");
					String train_code_page = orderObject
							.getString("train_code_page");
					String ticket_total_price_page = orderObject
							.getString("ticket_total_price_page");

					// Only the first element of each station-name array is kept.
					String from_station_name_page = orderObject.getJSONArray(
							"from_station_name_page").getString(0);
					String to_station_name_page = orderObject.getJSONArray(
							"to_station_name_page").getString(0);

					chinaRailwayOrder.setSequence_no(sequence_no);
					chinaRailwayOrder.setOrder_date(order_date);
					chinaRailwayOrder.setTicket_price_all(ticket_price_all);
					chinaRailwayOrder
							.setStart_train_date_page(start_train_date_page);
					chinaRailwayOrder.setStart_time_page(start_time_page);
					chinaRailwayOrder.setArrive_time_page(arrive_time_page);
					chinaRailwayOrder.setTrain_code_page(train_code_page);
					chinaRailwayOrder
							.setTicket_total_price_page(ticket_total_price_page);
					chinaRailwayOrder
							.setFrom_station_name_page(from_station_name_page);
					chinaRailwayOrder
							.setTo_station_name_page(to_station_name_page);
					chinaRailwayOrder.setPay_flag(orderObject
							.getString("pay_flag"));
					chinaRailwayOrder.setPay_resign_flag(orderObject
							.getString("pay_resign_flag"));

					JSONArray ticketArray = orderObject.getJSONArray("tickets");

					List<ChinaRailwayTicket> chinaRailwayTickets = new ArrayList<ChinaRailwayTicket>();

					for (int j = 0; j < ticketArray.length(); j++) {
						JSONObject ticketObject = ticketArray.getJSONObject(j);
						ChinaRailwayTicket chinaRailwayTicket = new ChinaRailwayTicket();
						JSONObject stationTrainDTO = ticketObject
								.getJSONObject("stationTrainDTO");

						chinaRailwayTicket.setSequence_no(sequence_no);
						chinaRailwayTicket.setOrder_date(order_date);
						chinaRailwayTicket.setTicket_price_all(ticket_price_all);
						// The ticket's own start_train_date_page is used here, not the order's.
						chinaRailwayTicket
								.setStart_train_date_page(ticketObject
										.getString("start_train_date_page"));
						chinaRailwayTicket
								.setArrive_time_page(arrive_time_page);
						chinaRailwayTicket
								.setTrain_code_page(train_code_page);
						chinaRailwayTicket.setStart_time_page(start_time_page);
						chinaRailwayTicket
								.setTicket_total_price_page(ticket_total_price_page);

						chinaRailwayTicket.setStation_train_code(stationTrainDTO
								.getString("station_train_code"));
						chinaRailwayTicket
								.setFrom_station_telecode(stationTrainDTO
										.getString("from_station_telecode"));
						chinaRailwayTicket.setFrom_station_name(stationTrainDTO
								.getString("from_station_name"));
						chinaRailwayTicket.setStart_time(stationTrainDTO
								.getString("start_time"));
						chinaRailwayTicket
								.setTo_station_telecode(stationTrainDTO
										.getString("to_station_telecode"));
						chinaRailwayTicket.setTo_station_name(stationTrainDTO
								.getString("to_station_name"));
						try {
							// A missing arrive_time falls back to a fixed placeholder string, so
							// one missing field does not end parsing.
							chinaRailwayTicket.setArrive_time(stationTrainDTO
									.getString("arrive_time"));
						} catch (JSONException e) {
							chinaRailwayTicket.setArrive_time("1970-01-01 00:00");
						}

						JSONObject passengerDTO = ticketObject
								.getJSONObject("passengerDTO");

						chinaRailwayTicket.setPassenger_name(passengerDTO
								.getString("passenger_name"));
						chinaRailwayTicket
								.setPassenger_id_type_code(passengerDTO
										.getString("passenger_id_type_code"));
						chinaRailwayTicket
								.setPassenger_id_type_name(passengerDTO
										.getString("passenger_id_type_name"));
						chinaRailwayTicket.setPassenger_id_no(passengerDTO
								.getString("passenger_id_no"));
						chinaRailwayTicket.setSeat_name(ticketObject
								.getString("seat_name"));
						chinaRailwayTicket.setSeat_type_name(ticketObject
								.getString("seat_type_name"));
						chinaRailwayTicket.setPay_limit_time(ticketObject
								.getString("pay_limit_time"));
						chinaRailwayTicket.setTicket_type_code(ticketObject
								.getInt("ticket_type_code"));
						chinaRailwayTicket.setStr_ticket_price_page(ticketObject
								.getString("str_ticket_price_page"));
						chinaRailwayTicket.setReturn_flag(ticketObject
								.getString("return_flag"));
						chinaRailwayTicket.setBatch_no(ticketObject
								.getString("batch_no"));
						chinaRailwayTicket.setCoach_name(ticketObject
								.getString("coach_name"));
						chinaRailwayTicket.setCoach_no(ticketObject
								.getString("coach_no"));
						chinaRailwayTicket.setSeat_no(ticketObject
								.getString("seat_no"));
						chinaRailwayTicket.setTrain_date(ticketObject
								.getString("train_date"));
						chinaRailwayTicket.setTicket_status_code(ticketObject
								.getString("ticket_status_code"));
						chinaRailwayTicket.setResign_flag(ticketObject.getString("resign_flag"));
						chinaRailwayTickets.add(chinaRailwayTicket);
					}

					// The ticket list is sorted before it is attached, so consumers see tickets in
					// coach-then-seat order.
					chinaRailwayOrder.setTicketList(sortList(chinaRailwayTickets));
					if("orderDBList".equals(orderData)){
						chinaRailwayOrder.setIsFinished(false);
					}else{
						chinaRailwayOrder.setIsFinished(true);
					}

					orders.add(chinaRailwayOrder);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return orders;
		}

		@Override
		protected void onPostExecute(List<ChinaRailwayOrder> result) {
			iOrder.onOrder(result);
		}
	}
	
	/**
	 * The caller's listeners receive the raw response; nothing is parsed here.
	 */
	public void logOut(Object TAG,Listener<String> listener,ErrorListener errorListener){
		StringRequestCookie logoutRequest=new StringRequestCookie(Method.GET,LOGIN_OUT,listener,errorListener,null);
		logoutRequest.setTag(TAG);
		queue.add(logoutRequest);
	}
	
	/**
	 * Scrapes the bind-phone page. The current number comes from #old_mobile_no (the value of an
	 * input, the text otherwise). The CDATA scripts supply isMobileCheck and a phone flag.
	 * checkStatus is true or false only when isMobileCheck is Y (true when the flag is the text
	 * null) and null otherwise; only request failures reach onHandError.
	 */
	public void getBindTelInfo(Object TAG,final IResult iResult){
		StringRequestCookie request=new StringRequestCookie(Method.GET, BIND_TEL, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				String phoneFlag = null;
				String isMobileCheck = null;
				String checkStatus;
				Document doc = Jsoup.parse(response);
				Element oldMobile = doc.getElementById("old_mobile_no");
				String phoneNum = oldMobile == null ? "" : ("input".equals(oldMobile.tagName()) ? oldMobile.val() : oldMobile.text()).trim();
				// isMobileCheck 结束当前脚本的查找，含 mobile 的语句结束全部查找
				scripts:
				for (Element element : doc.getElementsByTag("script")) {
					if (element.toString().contains("CDATA")) {
						for (String str : element.toString().split(";")) {
							// Worked example: a statement a=mobile_b='null' splits into a,
							// mobile_b and 'null', so phoneFlag becomes the text null and every
							// search ends.
							String[] s = str.split("=");
							// isMobileCheck is tested first, so a statement that matches both
							// conditions sets only isMobileCheck.
							if (s[0].contains("isMobileCheck") && s.length > 1) {
								isMobileCheck = s[1].trim().replace("'", "");
								break;
							}
							if (s.length > 2 && s[1].contains("mobile")) {
								phoneFlag = s[2].trim().replace("'", "");
								break scripts;
							}
						}
					}
				}
				Map<String, Object> map = new HashMap<String, Object>();
				if ("Y".equals(isMobileCheck)) {
					checkStatus = "null".equals(phoneFlag) ? "true" : "false";
					map.put("isMobileCheck", "Y");
				} else {
					checkStatus = null;
					map.put("isMobileCheck", "N");
				}
				map.put("phoneNum", phoneNum);
				map.put("checkStatus", checkStatus);
				iResult.onSucceed(map);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				iResult.onHandError(error);
			}
		}, null);
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * Two chained requests: the new number and the login password are posted first. When data.flag
	 * is true, checkPhone follows with the same number and randNum, and its outcome is what
	 * iResult receives. A false flag gives onFailed with an empty reason.
	 */
	public void editTel(final Object TAG,final IResult iResult,final String tel,String password,final String randNum){
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile_no", tel);
		map.put("_loginPwd", password);

		StringRequestCookie request=new StringRequestCookie(Method.POST, EDIT_TEL, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					if (new JSONObject(response).getJSONObject("data").getBoolean("flag")) {
						checkPhone(TAG, iResult, tel, randNum);
					} else {
						iResult.onFailed("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					iResult.onHandError(new NetworkError());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				iResult.onHandError(error);
			}
		}, map);
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * Posts the number and the verification code. The body must parse and contain a data object,
	 * otherwise a NetworkError is reported. Then any errorMsg text in the body makes it a failure
	 * carrying data.errorMsg; otherwise it succeeds.
	 */
	public void checkPhone(Object TAG,final IResult iResult,
			String phoneNum,String randCode){
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile", phoneNum);
		map.put("randCode", randCode);
		StringRequestCookie request=new StringRequestCookie(Method.POST, CHECK_MOBILE,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response).getJSONObject("data");
							if (response.contains("errorMsg")) {
								iResult.onFailed(result.getString("errorMsg"));
							} else {
								iResult.onSucceed("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							iResult.onHandError(new NetworkError());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iResult.onHandError(error);
					}
				}, map);
		request.setTag(TAG);
		queue.add(request);
	}
}
