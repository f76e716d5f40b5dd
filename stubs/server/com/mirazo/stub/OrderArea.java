// Server stand-in (test code, not part of the app): the own platform's orders. ac=submitOrder makes an order
// (for the user of UserArea.userFor; the seats left of the shared train data fall, the PassengerArea coupon is spent), ac=appOrderList pages a user's
// orders, ac=detail / cancel / refund / paySuccess act on one, and the WeChat pay service's unifiedorder
// (https://api.mch.weixin.qq.com/pay/unifiedorder) answers a prepay id for an unpaid order but never pays it.
package com.mirazo.stub;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderArea implements Area {

	/** A passenger as the order form sends it (JSON in the passengers parameter). */
	public static class Rider {
		public String name;
		public String idType;
		public String idNo;
		public String type;
	}

	public static class Order {
		public String orderId;
		public String userId;
		public String userMobile;
		public String createTime;
		public String trainNumber;
		public String trainDate;
		public String fromStationName;
		public String toStationName;
		public String startTime;
		public String endTime;
		public String seatType;
		public String seatName;
		public double seatPrice;
		public List<Rider> riders;
		public String couponId;
		public double couponPrice;
		public double orderPrice;
		public String contactName;
		public String contactMobile;
		/** 70 unpaid, 91 ticket bought, 104 refund asked, 110 cancelled. */
		public int status = 70;
		public String ticketNo;
		public String refundReason;
		public String refundType;
		public String prepayId;
	}

	/** Statuses of orders still ahead (the first tab); the others are history. */
	static final Set<Integer> NOT_USED = new HashSet<Integer>(Arrays.asList(70, 71, 72, 73, 74, 77, 78, 81, 82, 83,
			84, 85, 91, 92, 93, 101, 104, 106));
	static final Map<Integer, String> STATUS_TEXT = new LinkedHashMap<Integer, String>();
	static {
		STATUS_TEXT.put(70, "待支付");
		STATUS_TEXT.put(91, "购票成功");
		STATUS_TEXT.put(104, "申请退票");
		STATUS_TEXT.put(110, "已取消");
	}

	/** All orders, oldest first. */
	public final List<Order> orders = new ArrayList<Order>();
	@Override
	public void register(Registry r) {
		r.action("submitOrder", this::submit);
		r.action("appOrderList", this::list);
		r.action("detail", req -> {
			Order o = order(req.param("orderId"));
			return o == null ? Action.fail(404, "订单不存在") : Action.ok(detail(o));
		});
		r.action("cancel", req -> {
			Order o = order(req.param("orderId"));
			if (o == null || o.status != 70) {
				return Action.fail(400, "订单不能取消");
			}
			o.status = 110;
			seat(req, o).left += o.riders.size();
			if (o.couponId != null) {
				coupon(req, o.userId, o.couponId).used = false;
			}
			return Action.ok(null);
		});
		r.action("refund", req -> {
			Order o = order(req.param("orderId"));
			if (o == null || o.status != 91 || empty(req.param("description"))) {
				return Action.fail(400, "订单不能退票");
			}
			o.status = 104;
			o.refundReason = req.param("description");
			o.refundType = req.param("type");
			return Action.ok(null);
		});
		r.action("paySuccess", req -> {
			Order o = order(req.param("orderId"));
			String payed = req.param("payedPrice");
			if (o == null || o.status != 70 || payed == null
					|| Math.abs(Double.parseDouble(payed.replace(',', '.')) - o.orderPrice) > 0.005) {
				return Action.fail(400, "支付信息不符");
			}
			o.status = 91;
			o.ticketNo = "E" + o.orderId;
			return Action.ok(null);
		});
		r.page("api.mch.weixin.qq.com/pay/unifiedorder", this::unifiedOrder);
	}

	private Object submit(Request req) {
		String userId = req.server.area(UserArea.class).userFor(req);
		Data.Train train = req.server.data.train(String.valueOf(req.param("trainNumber")));
		List<Rider> riders = req.param("passengers") == null ? null
				: StubServer.GSON.<List<Rider>>fromJson(req.param("passengers"), new TypeToken<List<Rider>>() {}.getType());
		if (empty(userId)) {
			return Action.fail(401, "请先登录");
		}
		if (train == null || riders == null || riders.isEmpty() || riders.size() > 5) {
			return Action.fail(400, "订单信息不完整");
		}
		Data.Seat seat = null;
		for (Data.Seat s : train.seats) {
			if (s.type.equals(req.param("seatType"))) {
				seat = s;
			}
		}
		if (seat == null || seat.left < riders.size()) {
			return Action.fail(400, "余票不足");
		}
		String couponId = empty(req.param("couponId")) ? null : req.param("couponId");
		PassengerArea.Coupon coupon = couponId == null ? null : coupon(req, userId, couponId);
		if (couponId != null && (coupon == null || !coupon.usable()
				|| Double.parseDouble(req.param("price")) * riders.size() < coupon.minAmount)) {
			return Action.fail(400, "优惠券不可用");
		}
		Order o = new Order();
		o.orderId = String.valueOf(1001 + orders.size());
		o.userId = userId;
		o.userMobile = req.param("contactMobile");
		o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		o.trainNumber = train.code;
		o.trainDate = req.param("trainDate");
		o.fromStationName = req.param("fromStationName");
		o.toStationName = req.param("toStationName");
		o.startTime = req.param("startTime");
		o.endTime = req.param("endTime");
		o.seatType = seat.type;
		o.seatName = seat.name;
		o.seatPrice = Double.parseDouble(req.param("price"));
		o.riders = riders;
		o.couponId = couponId;
		o.couponPrice = coupon == null ? 0 : coupon.price;
		o.orderPrice = Math.max(0, o.seatPrice * riders.size() - o.couponPrice);
		o.contactName = req.param("contactName");
		o.contactMobile = req.param("contactMobile");
		seat.left -= riders.size();
		if (coupon != null) {
			coupon.used = true;
		}
		orders.add(o);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("orderId", o.orderId);
		data.put("orderPrice", o.orderPrice);
		return Action.ok(data);
	}

	private Object list(Request req) {
		String userId = req.param("cur_user_id");
		int page = Integer.parseInt(req.param("page"));
		int size = Integer.parseInt(req.param("pageSize"));
		List<Map<String, Object>> notUsed = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> used = new ArrayList<Map<String, Object>>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.userId.equals(userId)) {
				(NOT_USED.contains(o.status) ? notUsed : used).add(row(o));
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ordersNotUsed", page(notUsed, page, size));
		data.put("ordersUsed", page(used, page, size));
		return Action.ok(data);
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private Map<String, Object> row(Order o) {
		Map<String, Object> m = common(o);
		m.put("orderId", o.orderId);
		m.put("timeoutFlag", o.status == 70 ? 0 : 1);
		StringBuilder names = new StringBuilder();
		for (Rider r : o.riders) {
			names.append(names.length() == 0 ? "" : ",").append(r.name);
		}
		m.put("passportName", o.riders.get(0).name);
		m.put("passportNameMsg", names.toString());
		return m;
	}

	private Map<String, Object> detail(Order o) {
		Map<String, Object> m = common(o);
		m.put("order_id", o.orderId);
		if (o.ticketNo != null) {
			m.put("electronicOrderNumber", o.ticketNo);
		}
		m.put("baoxianType", 0);
		m.put("couponPrice", o.couponPrice);
		m.put("ticketCount", o.riders.size());
		m.put("auditTicketCount", 0);
		int children = 0;
		List<Map<String, Object>> riders = new ArrayList<Map<String, Object>>();
		for (Rider r : o.riders) {
			children += "儿童".equals(r.type) ? 1 : 0;
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("passengerName", r.name);
			p.put("passengerIdTypeName", r.idType);
			p.put("passengerIdNo", r.idNo);
			p.put("ticketType", r.type);
			p.put("ticketPrice", o.seatPrice);
			p.put("seatName", o.seatName);
			riders.add(p);
		}
		m.put("childTicketCount", children);
		m.put("ticketPrice", o.seatPrice);
		m.put("totalAmount", o.seatPrice * o.riders.size());
		m.put("passportMsg", riders);
		m.put("userId", o.userId);
		m.put("userName", String.valueOf(o.contactName));
		m.put("userMobile", String.valueOf(o.contactMobile));
		m.put("address", "");
		return m;
	}

	private static Map<String, Object> common(Order o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("orderTime", o.createTime);
		m.put("fromStationName", o.fromStationName);
		m.put("toStationName", o.toStationName);
		m.put("ticketTime", o.trainDate + " " + o.startTime + ":00");
		m.put("ticketTimeEnd", o.trainDate + " " + o.endTime + ":00");
		m.put("trainNumber", o.trainNumber);
		m.put("seatName", o.seatName);
		m.put("orderPrice", o.orderPrice);
		m.put("orderStatus", o.status);
		m.put("orderStatusText", STATUS_TEXT.get(o.status));
		return m;
	}

	/** WeChat pay's unified order (XML in, XML out): a prepay id for an unpaid order of that amount; never paid here. */
	private Object unifiedOrder(Request req) {
		String body = req.body();
		Order o = order(xml(body, "out_trade_no"));
		String fee = xml(body, "total_fee");
		String result;
		// Unlike WeChat Pay's unifiedorder, which opens a payment for any new out_trade_no a
		// merchant sends, this stub answers FAIL for an order number it does not hold or whose
		// status is no longer 70 (unpaid). Its FAIL reply has only err_code_des, without the
		// err_code the real service sends.
		if (o == null || o.status != 70) {
			result = "<result_code>FAIL</result_code><err_code_des>订单不存在或已支付</err_code_des>";
		} else if (fee == null || Math.round(o.orderPrice * 100) != Long.parseLong(fee)) {
			result = "<result_code>FAIL</result_code><err_code_des>金额不符</err_code_des>";
		} else {
			o.prepayId = "wx" + o.orderId + System.nanoTime();
			result = "<result_code>SUCCESS</result_code><trade_type>APP</trade_type><prepay_id>" + o.prepayId + "</prepay_id>";
		}
		// The real service first checks the request's sign, and its reply also carries mch_id,
		// nonce_str and a sign over its fields. This stub checks no sign and echoes only appid
		// beside the result.
		return new Reply(200, "text/xml;charset=UTF-8", "<xml><return_code>SUCCESS</return_code><appid>"
				+ xml(body, "appid") + "</appid>" + result + "</xml>");
	}

	private static String xml(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1) : null;
	}

	public Order order(String orderId) {
		for (Order o : orders) {
			if (o.orderId.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	private static PassengerArea.Coupon coupon(Request req, String userId, String id) {
		for (PassengerArea.Coupon c : req.server.area(PassengerArea.class).coupons(userId)) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static Data.Seat seat(Request req, Order o) {
		for (Data.Seat s : req.server.data.train(o.trainNumber).seats) {
			if (s.type.equals(o.seatType)) {
				return s;
			}
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
