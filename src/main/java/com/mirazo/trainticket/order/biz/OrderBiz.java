/*
 * Sends order requests to the ticket service as Volley GET requests: it lists orders page by page,
 * loads one order's detail, and reports payment, cancellation and refund. Each method fills a URL
 * template with String.format, adds the SecurityUtils.buildRequestParams() suffix after "&", and
 * adds a JsonObjectRequest to the queue taken at construction. Results arrive later through the
 * listener. List and detail responses are mapped field by field into Order, OrderDetail, Passenger
 * and User beans. The pay, cancel and refund calls pass the server's "status" and "msg" through
 * OnRequestSendListener.onError with code 1 or -1. The stored Context serves network checks,
 * string resources and error-message lookup.
 */
package com.mirazo.trainticket.order.biz;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirazo.R;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.order.bean.Order;
import com.mirazo.trainticket.order.bean.OrderDetail;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.user.bean.User;
import com.mirazo.utils.L;
import com.mirazo.utils.NetUtils;
import com.mirazo.utils.SecurityUtils;
import com.mirazo.utils.VolleyErrorHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBiz implements IOrderBiz {
	/**
	 * Used for NetUtils checks, R.string lookups and VolleyErrorHelper messages, so it must stay
	 * valid while requests are pending.
	 */
	Context context;
	private RequestQueue requestQueue;
	/**
	 * Chooses which array of the list response queryOrders reads: 0 reads "ordersNotUsed", 1 reads
	 * "ordersUsed".
	 */
	public static final int STATUS_NOT_USED = 0;
	public static final int STATUS_USED = 1;
	public static final String ACTION_REFRESH = "refresh";
	public static final String ACTION_REFRESH_BROADCAST = "com.mirazo.trainticket.order.refresh";
	/**
	 * Placeholders are filled in order by String.format. For example, userId "u1", page 2 and
	 * pageSize 10 give "...cur_user_id=u1&page=2&pageSize=10". Only the refund description is
	 * URL-encoded before it is inserted.
	 */
	public static final String URL_ORDER_LIST = "http://ticketservice.example/data/index?ac=appOrderList&cur_user_id=%s&page=%d&pageSize=%d";
	public static final String URL_PAY_SUCCESS = "http://ticketservice.example/data/index?ac=paySuccess&orderId=%s&payedPrice=%f";
	public static final String URL_CANCEL = "http://ticketservice.example/data/index?ac=cancel&orderId=%s&sOrderId=%s";
	public static final String URL_REFUND = "http://ticketservice.example/data/index?ac=refund&orderId=%s&description=%s&type=%s";
	public static final String URL_ORDER_DETAIL = "http://ticketservice.example/data/index?ac=detail&orderId=%s";

	public OrderBiz(Context context) {
		this.context = context;
		// The queue is fetched once here, and every method in this class adds to it and cancels
		// from it.
		requestQueue = QmpApplication.getRequestQueue(context);
	}

	
	/**
	 * Builds the paged list URL, parses the array selected by statusType into Order beans, and
	 * tags the request with action so that cancelRequests(action) can drop it. This method makes
	 * no network check; offline failures come back through the Volley error listener.
	 */
	@Override
	public void queryOrders(String userId, final int statusType, int page, int pageSize, String action,
			final OnOrderQueryListener listener) {
		final String url = String.format(URL_ORDER_LIST, userId, page, pageSize) + "&"
				+ SecurityUtils.buildRequestParams();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject object) {
						parseOrderList(object);
					}

					public void parseOrderList(JSONObject jsonObject) {
						try {
							// A missing "status" key throws JSONException and ends in the catch
							// below.
							int status = jsonObject.getInt("status");
							if (status == 200) {
								List<Order> orders = new ArrayList<Order>();
								JSONArray array = null;
								if (statusType == STATUS_NOT_USED) {
									array = jsonObject.getJSONObject("data").getJSONArray("ordersNotUsed");
								} else if (statusType == STATUS_USED) {
									array = jsonObject.getJSONObject("data").getJSONArray("ordersUsed");
								}

								// The array stays null when statusType is neither 0 nor 1, and the
								// caller then gets an empty list.
								if (array != null) {
									int len = array.length();
									for (int i = 0; i < len; i++) {
										JSONObject object = array.getJSONObject(i);
										Order order = new Order();
										order.setOrderId(object.getString("orderId"));
										order.setOrderTime(object.getString("orderTime"));// 订单时间
										order.setOrigin(object.getString("fromStationName"));// 出发站
										order.setDestination(object.getString("toStationName"));// 目的地

										order.setDepartureTime(object.getString("ticketTime"));
										order.setArrivalTime(object.getString("ticketTimeEnd"));

										order.setTrainNumber(object.getString("trainNumber"));

										order.setRemark(object.getString("seatName"));
										// The server's double price is narrowed to float.
										order.setPrice((float) object.getDouble("orderPrice"));

										order.setStatus(object.getInt("orderStatus"));
										order.setOrderStatusText(object.getString("orderStatusText"));

										order.setTimeoutFlag(object.getInt("timeoutFlag"));

										order.setPassportName(object.getString("passportName"));
										order.setPassengerName(object.getString("passportNameMsg"));
										orders.add(order);
									}
								}

								if (listener != null) {
									listener.onSuccess(orders);
								}

							} else {
								// A non-200 status is reported as success with an empty list, so
								// the caller sees it the same way as an account with no orders.
								if (listener != null) {
									listener.onSuccess(new ArrayList<Order>());
								}
							}
						} catch (JSONException e) {
							// Any missing or mistyped key in any order aborts the whole page.
							// Orders parsed before it are dropped, and the caller gets the generic
							// error text instead.
							e.printStackTrace();
							if (listener != null) {
								listener.onError(context, context.getString(R.string.generic_error));
							}
						}

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// Transport and HTTP failures are turned into readable text by
							// VolleyErrorHelper.
							String errorMsg = VolleyErrorHelper.getMessage(error, context);
							listener.onError(context, errorMsg);
						}
					}
				});
		request.setTag(action);
		requestQueue.add(request);
	}

	@Override
	public void cancelRequests(String tag) {
		// Only requests whose tag equals this one are cancelled, and Volley delivers no callbacks
		// for them afterwards. queryOrders is the only method here that tags its requests.
		requestQueue.cancelAll(tag);
	}

	@Override
	public void payOrder(String orderId, float payedPrice, final OnRequestSendListener listener) {
		// With no network the listener is called at once, on the caller's thread, with -1, and no
		// request is queued.
		if (!NetUtils.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onError(-1, "没有网络");
			}
			return;
		}

		// %f prints six decimals, so a payedPrice of 12.5 is sent as "payedPrice=12.500000".
		String url = String.format(URL_PAY_SUCCESS, orderId, payedPrice) + "&" + SecurityUtils.buildRequestParams();
		L.logInfo("order pay url is " + url);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject object) {
						handleResponse(object);
					}

					// Both outcomes go through onError: code 1 when status is 200 and -1
					// otherwise, with the server's "msg" as text. If "status" or "msg" is missing,
					// the exception is only printed and the listener gets no callback.
					public void handleResponse(JSONObject jsonObject) {
						try {
							int status = jsonObject.getInt("status");
							if (status == 200) {
								if (listener != null) {
									listener.onError(1, jsonObject.getString("msg"));
								}
							} else {
								if (listener != null) {
									listener.onError(-1, jsonObject.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// The raw VolleyError message is passed here, not the
							// VolleyErrorHelper text that queryOrders uses.
							listener.onError(-1, error.getMessage());
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	@Override
	public void cancelOrder(String orderId,String sOrderId, final OnRequestSendListener listener) {
		if (!NetUtils.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onError(-1, "没有网络");
			}
			return;
		}

		String url = String.format(URL_CANCEL, orderId,sOrderId) + "&" + SecurityUtils.buildRequestParams();
		L.logInfo("order cancel url is " + url);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject object) {
						handleResponse(object);
					}

					public void handleResponse(JSONObject jsonObject) {
						try {
							int status = jsonObject.getInt("status");
							if (status == 200) {
								if (listener != null) {
									listener.onError(1, jsonObject.getString("msg"));
								}
							} else {
								if (listener != null) {
									listener.onError(-1, jsonObject.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(-1, error.getMessage());
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * 退款
	 * 
	 * @param orderId
	 */
	@Override
	public void refundOrder(String orderId,String description,String type, final OnRequestSendListener listener) {
		if (!NetUtils.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onError(-1, "没有网络");
			}
			return;
		}
		// url stays null if the encoding step throws, and the request is then built with that null
		// url.
		String url =null;
		try {
			url = String.format(URL_REFUND, orderId,URLEncoder.encode(description, "utf-8"),type) + "&" + SecurityUtils.buildRequestParams();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		L.logInfo("order refund url is " + url);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject object) {
						handleResponse(object);
					}

					public void handleResponse(JSONObject jsonObject) {
						try {
							int status = jsonObject.getInt("status");
							if (status == 200) {
								if (listener != null) {
									listener.onError(1, jsonObject.getString("msg"));
								}
							} else {
								if (listener != null) {
									listener.onError(-1, jsonObject.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(-1, error.getMessage());
						}
					}
				});
		requestQueue.add(request);
	}

	@Override
	public void queryOrderDetail(String orderId, final OnOrderDetailQueryListener listener) {
		if (!NetUtils.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onSuccess(null);
			}
			return;
		}

		String url = String.format(URL_ORDER_DETAIL, orderId) + "&" + SecurityUtils.buildRequestParams();
		L.logInfo("query order detail url is " + url);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject object) {
						parseOrderDetail(object);
					}

					public void parseOrderDetail(JSONObject jsonObject) {
						try {
							int status = jsonObject.getInt("status");
							if (status == 200) {
								JSONObject object = jsonObject.getJSONObject("data");
								OrderDetail detail = new OrderDetail();
								// The detail response uses the key "order_id", while the list
								// response uses "orderId".
								detail.setOrderId(object.getString("order_id"));
								detail.setOrderTime(object.getString("orderTime"));// 订单时间
								// The electronic ticket number is the only optional field. Every
								// other key below is required, and a missing one falls into the
								// catch that reports null.
								if(object.has("electronicOrderNumber")){
									detail.setTicketNumber(object.getString("electronicOrderNumber"));
								}

								detail.setOrigin(object.getString("fromStationName"));// 出发站
								detail.setDestination(object.getString("toStationName"));// 目的地

								detail.setDepartureTime(object.getString("ticketTime"));// 列车时间
								detail.setArrivalTime(object.getString("ticketTimeEnd"));
								detail.setTrainNumber(object.getString("trainNumber"));
								detail.setRemark(object.getString("seatName"));
								detail.setPrice((float) object.getDouble("orderPrice"));
								// JSON keys and setter names do not line up: "totalAmount" fills
								// seatCount and "ticketPrice" fills totalAmount. Change this
								// mapping by key.
								detail.setInsuranceType(object.getInt("baoxianType"));
								detail.setCouponPrice((float) object.getDouble("couponPrice"));
								detail.setPassengerCount(object.getInt("ticketCount"));
								detail.setInsuranceCount(object.getInt("auditTicketCount"));
								detail.setChildTicketCount(object.getInt("childTicketCount"));
								detail.setTotalAmount((float) object.getDouble("ticketPrice"));
								detail.setStatus(object.getInt("orderStatus"));
								detail.setOrderStatusText(object.getString("orderStatusText"));

								detail.setSeatCount(object.getInt("totalAmount"));
								List<Passenger> passengerList = new ArrayList<Passenger>();
								// "passportMsg" must be an array, though it may be empty. Each
								// passenger's "ticketPrice" is stored through setDiscount.
								JSONArray array = object.getJSONArray("passportMsg");
								for (int i = 0; i < array.length(); i++) {
									JSONObject passengerObject = array.getJSONObject(i);
									Passenger passenger = new Passenger();
									passenger.setName(passengerObject.getString("passengerName"));
									passenger.setIdentifyTypeName(passengerObject.getString("passengerIdTypeName"));
									passenger.setIdentifyNo(passengerObject.getString("passengerIdNo"));
									passenger.setTypeName(passengerObject.getString("ticketType"));
									passenger.setDiscount((float) passengerObject.getDouble("ticketPrice"));
									passenger.setNote(passengerObject.getString("seatName"));
									passengerList.add(passenger);
								}
								detail.setPassengers(passengerList);

								// The ordering user's fields are read from the top level of
								// "data", not from a nested object.
								User user = new User();
								user.setUserId(object.getString("userId"));
								user.setUserName(object.getString("userName"));
								user.setMobile(object.getString("userMobile"));
								user.setAddress(object.getString("address"));
								detail.setUser(user);

								if (listener != null) {
									listener.onSuccess(detail);
								}

							} else {
								if (listener != null) {
									listener.onSuccess(null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onSuccess(null);
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// Network and HTTP errors are also reported as a null detail.
							listener.onSuccess(null);
						}
					}
				});
		requestQueue.add(request);
	}
}
