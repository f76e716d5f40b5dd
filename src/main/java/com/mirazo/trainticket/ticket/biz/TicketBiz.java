/*
 * Talks to the app's own ticket service with Volley JSON GET requests: queryTickets fetches the
 * trains and seats between two stations on a date and turns the reply into Ticket and Seat
 * objects, and submitOrder sends order fields and hands back the reply's data as a string map.
 * Both append SecurityUtils' request parameters to the URL and turn network errors into text
 * through VolleyErrorHelper. Replies arrive on Volley's delivery thread, where the listener calls
 * happen.
 */
package com.mirazo.trainticket.ticket.biz;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.utils.SecurityUtils;
import com.mirazo.utils.VolleyErrorHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the trains with their seats on the app's own server and submits own-platform orders.
 * The query address is the config's cLeftTicketUrl; until the config has arrived (or when its
 * request failed) the default LEFT_TICKET_URL is used.
 */
public class TicketBiz implements ITicketBiz {
	/**
	 * Fallback while the config is null or its URL empty; parameters are added with &, so any
	 * replacement URL must already contain a query.
	 */
	public static final String LEFT_TICKET_URL = "http://ticketservice.example/data/index?ac=leftTicket";
	public static final String SUBMIT_ORDER_URL = "http://ticketservice.example/data/index?ac=submitOrder";
	/**
	 * Shown when a non-200 status comes without a msg, or when the reply lacks an expected key.
	 */
	private static final String QUERY_FAILED = "查询失败，请重试";

	/**
	 * Passed to listeners and used to build error messages.
	 */
	private Context context;
	private RequestQueue requestQueue;

	public TicketBiz(Context context) {
		this.context = context;
		// The app-wide queue, so these requests share its threads and cache with the rest of the
		// app.
		requestQueue = QmpApplication.getRequestQueue(context);
	}

	@Override
	public void queryTickets(String fromCode, String toCode, String date, int type,
			final OnTicketQueryListener listener) {
		String url = LEFT_TICKET_URL;
		// Checked on every call, so a config that arrives later takes effect on the next query.
		if (QmpApplication.config != null && !TextUtils.isEmpty(QmpApplication.config.getcLeftTicketUrl())) {
			url = QmpApplication.config.getcLeftTicketUrl();
		}
		// E.g. from A, to B, date D, type 0 appends "&from=A&to=B&date=D&type=0&" followed by the
		// security params; these values are not URL-encoded here.
		url += "&from=" + fromCode + "&to=" + toCode + "&date=" + date + "&type=" + type + "&"
				+ SecurityUtils.buildRequestParams();
		// Called before queueing, so the listener can show progress before any reply callback.
		listener.onQueryStart();
		// The null body, cast to pick the JSONObject constructor, makes this a plain GET with no
		// payload.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, (JSONObject) null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						List<Ticket> tickets;
						try {
							// getInt throws when status is missing, which the catch turns into
							// QUERY_FAILED.
							if (response.getInt("status") != 200) {
								String msg = response.optString("msg");
								listener.onQueryError(context, TextUtils.isEmpty(msg) ? QUERY_FAILED : msg);
								return;
							}
							// A missing or mistyped key in any train fails the whole list, not
							// only that train.
							tickets = parseTickets(response.getJSONObject("data"));
						} catch (JSONException e) {
							listener.onQueryError(context, QUERY_FAILED);
							return;
						}
						// Called outside the try, so an exception from the listener is not
						// reported as a parse failure.
						listener.onQuerySuccess(tickets);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors become a readable message; onQuerySuccess is
						// never called in this case.
						listener.onQueryError(context, VolleyErrorHelper.getMessage(error, context));
					}
				});
		requestQueue.add(request);
	}

	/**
	 * data: {date, trains:[{trainNo, startStation, endStation, fromStationName, toStationName,
	 * fromStationTelecode, toStationTelecode, startTime, arriveTime, lishi "HH:mm", canBuy,
	 * buyTimeTip, secretStr, location, seats:[{type, name, price, left}]}]}
	 */
	List<Ticket> parseTickets(JSONObject data) throws JSONException {
		List<Ticket> tickets = new ArrayList<Ticket>();
		// One date for every train, read from data rather than per train.
		String date = data.getString("date");
		JSONArray trains = data.getJSONArray("trains");
		for (int i = 0; i < trains.length(); i++) {
			JSONObject jTrain = trains.getJSONObject(i);
			Ticket ticket = new Ticket();
			ticket.setTrainNo(jTrain.getString("trainNo"));
			// train's first and last stop, then the stations boarded and left (see Ticket)
			ticket.setTrainStartStation(jTrain.getString("startStation"));
			ticket.setTrainEndStation(jTrain.getString("endStation"));
			ticket.setFromStationName(jTrain.getString("fromStationName"));
			ticket.setToStationName(jTrain.getString("toStationName"));
			ticket.setFromStationTelecode(jTrain.getString("fromStationTelecode"));
			ticket.setToStationTelecode(jTrain.getString("toStationTelecode"));
			ticket.setTrainDate(date);
			ticket.setStartTime(jTrain.getString("startTime"));
			ticket.setEndTime(jTrain.getString("arriveTime"));
			// lishi "HH:mm" becomes seconds, e.g. "02:35" gives 2*3600 + 35*60 = 9300.
			String[] lishi = jTrain.getString("lishi").split(":");
			ticket.setDuration(Integer.parseInt(lishi[0]) * 3600L + Integer.parseInt(lishi[1]) * 60L);
			ticket.setSeatAvailable(jTrain.getBoolean("canBuy"));
			// optString gives an empty string when buyTimeTip is absent; the other train keys are
			// required.
			ticket.setBuyTimeTip(jTrain.optString("buyTimeTip"));
			ticket.setSecretStr(jTrain.getString("secretStr"));
			ticket.setTrainLocation(jTrain.getString("location"));

			// Seats keep the reply's order; an empty seats array gives an empty list.
			List<Seat> seats = new ArrayList<Seat>();
			JSONArray jSeats = jTrain.getJSONArray("seats");
			for (int j = 0; j < jSeats.length(); j++) {
				JSONObject jSeat = jSeats.getJSONObject(j);
				Seat seat = new Seat();
				seat.setSeatType(jSeat.getString("type"));
				seat.setName(jSeat.getString("name"));
				// The price is narrowed from double to float.
				seat.setPrice((float) jSeat.getDouble("price"));
				seat.setLeftCount(jSeat.getInt("left"));
				seats.add(seat);
			}
			ticket.setSeats(seats);
			tickets.add(ticket);
		}
		return tickets;
	}

	/**
	 * GET SUBMIT_ORDER_URL with the params; the reply {status, msg, data:{orderId, ...}}. The
	 * listener gets the status as operation (-1 without an answer), the msg (or the network
	 * error) as reason, and on 200 the data's fields as params, otherwise the params sent.
	 */
	@Override
	public void submitOrder(final Map<String, String> params, final OnOrderSubmitListener listener) {
		// Each value is URL-encoded as UTF-8 with null sent as empty, e.g. {name: "a b"} adds
		// "&name=a+b"; keys go in as given.
		StringBuilder url = new StringBuilder(SUBMIT_ORDER_URL);
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append("&").append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url.append("&").append(SecurityUtils.buildRequestParams());
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url.toString(), (JSONObject) null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A reply without status yields -1, the same code a network failure
						// reports.
						int status = response.optInt("status", -1);
						JSONObject data = response.optJSONObject("data");
						// Non-200 or a missing data object returns the params that were sent, so
						// the caller keeps its own input.
						if (status != 200 || data == null) {
							listener.onSubmitResult(status, response.optString("msg"), params);
							return;
						}
						Map<String, String> result = new HashMap<String, String>();
						// Every data value is flattened to a string with optString, so nested
						// objects or arrays arrive as JSON text.
						Iterator<String> keys = data.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							result.put(key, data.optString(key));
						}
						listener.onSubmitResult(status, response.optString("msg"), result);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures pass -1 with the original params, matching the
						// no-answer case above.
						listener.onSubmitResult(-1, VolleyErrorHelper.getMessage(error, context), params);
					}
				});
		requestQueue.add(request);
	}
}
