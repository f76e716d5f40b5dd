// Server stand-in (test code, not part of the app): the railway site's orders of a signed-in account
// (session key "user", the account name that the login puts into the JSESSIONID session): unfinished and
// paid orders (paged), cancel, pay (continuePay -> payOrder/init -> paycheck -> a pay form posted to the
// stand-in's pay page, which answers UNPAID; only a test's own pay(...) call marks an order paid),
// refund, and endorse (resginTicket, then resign(...) from the submit chain, payOrder/init with the price
// difference, payConfirmN/T). Orders come in through addOrder(...) from the submit chain (RailwayOrders).
package com.mirazo.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RailwayOrderArea implements Area {
	public static final String USER = "user";
	/**
	 * The pay form always points at this fixed address, which the ac=epay action below answers,
	 * rather than at the railway's own payment gateway.
	 */
	static final String EPAY_URL = "http://epay.example/pay/submit?ac=epay";

	public static class Passenger {
		public String name, idTypeCode, idTypeName, idNo;
		public int ticketType;

		public Passenger(String name, String idTypeCode, String idTypeName, String idNo, int ticketType) {
			this.name = name;
			this.idTypeCode = idTypeCode;
			this.idTypeName = idTypeName;
			this.idNo = idNo;
			this.ticketType = ticketType;
		}
	}

	/** One ticket. status: i unpaid, a paid, c refunded, j endorse unpaid, d endorsed away, f endorsed onto. */
	public static class Ticket {
		public Passenger passenger;
		public String train, from, to, date, depart, arrive, seatType, seatTypeName, coachNo, seatNo, batchNo;
		public double price;
		public String status = "i", returnFlag = "N", resignFlag = "4";
		/** For a new endorse ticket: the ticket it replaces. */
		public Ticket replaces;

		String key() {
			return batchNo + "," + coachNo + "," + seatNo;
		}
	}

	public static class Order {
		public String sequenceNo, user, orderDate, payLimit;
		/** unpaid, paid, cancelled */
		public String state = "unpaid";
		public final List<Ticket> tickets = new ArrayList<Ticket>();

		boolean resignPending() {
			for (Ticket t : tickets) {
				if ("j".equals(t.status)) {
					return true;
				}
			}
			return false;
		}
	}

	public final List<Order> orders = new ArrayList<Order>();
	/** The pay forms handed out: tranData -> order number. */
	public final Map<String, String> payForms = new HashMap<String, String>();
	/** The last form the pay page received (its fields). */
	public Map<String, String> lastPayPost;
	private int serial = 100;

	@Override
	public void register(Registry r) {
		r.otn("queryOrder/queryMyOrderNoComplete", req -> {
			List<Object> list = new ArrayList<Object>();
			for (Order o : unfinished(req)) {
				list.add(json(o));
			}
			return list.isEmpty() ? reply(true, null) : data("orderDBList", list);
		});
		r.otn("queryOrder/queryMyOrder", this::queryMyOrder);
		r.otn("queryOrder/initNoComplete", req -> "<html><head><title>未完成订单</title></head><body></body></html>");
		r.otn("queryOrder/cancelNoCompleteMyOrder", req -> {
			Order o = order(req, req.param("sequence_no"));
			if (o == null || !"cancel_order".equals(req.param("cancel_flag")) || !("unpaid".equals(o.state) || o.resignPending())) {
				return data("existError", "Y", "errorMsg", "没有可取消的订单");
			}
			if (o.resignPending()) {
				undoResign(o);
			} else {
				o.state = "cancelled";
				for (Ticket t : o.tickets) {
					seat(t).left++;
				}
			}
			return data("existError", "N");
		});
		r.otn("queryOrder/continuePayNoCompleteMyOrder", req -> {
			Order o = order(req, req.param("sequence_no"));
			boolean resign = "resign".equals(req.param("pay_flag"));
			if (o == null || (resign ? !o.resignPending() : !"unpaid".equals(o.state))) {
				return data("existError", "Y", "errorMsg", "没有待支付的订单");
			}
			req.session().put("pay", o.sequenceNo);
			req.session().put("payFlag", req.param("pay_flag"));
			return data("existError", "N", "errorMsg", "");
		});
		r.otn("payOrder/init", this::payOrderInit);
		r.otn("payOrder/paycheck", req -> {
			Order o = req.session() == null ? null : order(req, (String) req.session().get("pay"));
			if (o == null) {
				return data("flag", false);
			}
			double amount = "resign".equals(req.session().get("payFlag")) ? newPrice(o) - oldPrice(o) : total(o, "i");
			String tranData = Base64.getEncoder().encodeToString(("orderNo=" + o.sequenceNo + "&amount=" + amount
					+ "&time=" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
			payForms.put(tranData, o.sequenceNo);
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("epayurl", EPAY_URL);
			form.put("interfaceName", "PAY_SERVLET");
			form.put("interfaceVersion", "PAY_SERVLET");
			form.put("tranData", tranData);
			form.put("merSignMsg", sign(tranData));
			form.put("appId", "0001");
			form.put("transType", "01");
			return data("flag", true, "payForm", form);
		});
		r.action("epay", req -> {
			lastPayPost = new LinkedHashMap<String, String>(req.params);
			String seq = payForms.get(req.param("tranData"));
			if (seq == null || !sign(req.param("tranData")).equals(req.param("merSignMsg"))) {
				return new Reply(400, "text/html;charset=UTF-8", "<html><body><h1>支付请求无效</h1></body></html>");
			}
			return "<html><head><meta charset=\"utf-8\"><title>网上支付</title></head><body><h1>网上支付</h1><p>订单号："
					+ seq + "</p><p>状态：待支付</p></body></html>";
		});
		r.otn("pay/payConfirmN", req -> payConfirm(req, false));
		r.otn("pay/payConfirmT", req -> payConfirm(req, true));
		r.otn("queryOrder/returnTicketAffirm", req -> {
			Order o = order(req, req.param("sequence_no"));
			Ticket t = o == null ? null : ticket(o, req.param("batch_no") + "," + req.param("coach_no") + "," + req.param("seat_no"));
			if (t == null || !"Y".equals(t.returnFlag)) {
				return data("errMsg", "该车票不能退票");
			}
			req.session().put("return", o.sequenceNo + "#" + t.key());
			double cost = returnCost(t);
			return data("ticket_price", String.valueOf(t.price), "return_price", String.valueOf(t.price - cost),
					"return_cost", String.valueOf(cost));
		});
		r.otn("queryOrder/returnTicket", req -> {
			String key = req.session() == null ? null : (String) req.session().remove("return");
			Order o = key == null ? null : order(req, key.split("#")[0]);
			Ticket t = o == null ? null : ticket(o, key.split("#")[1]);
			if (t == null || !"Y".equals(t.returnFlag)) {
				return reply(false, map("errmes", "退票失败"));
			}
			t.status = "c";
			t.returnFlag = "N";
			t.resignFlag = "4";
			seat(t).left++;
			return reply(true, map());
		});
		r.otn("queryOrder/resginTicket", req -> {
			Order o = order(req, req.param("sequenceNo"));
			List<String> keys = new ArrayList<String>();
			for (String key : req.param("ticketkey").split("#")) {
				String[] k = key.split(",");
				Ticket t = o == null || k.length < 4 || !k[0].equals(o.sequenceNo) ? null : ticket(o, k[1] + "," + k[2] + "," + k[3]);
				if (t == null || !("1".equals(t.resignFlag) || "2".equals(t.resignFlag)) || o.resignPending()) {
					return data("existError", "Y", "errorMsg", "车票不能改签");
				}
				keys.add(t.key());
			}
			req.session().put("resign", o.sequenceNo);
			req.session().put("resignTickets", keys);
			return data("existError", "N", "errorMsg", "");
		});
	}

	/** Orders of the session's user, oldest first. */
	private List<Order> mine(Request req) {
		List<Order> list = new ArrayList<Order>();
		Object user = req.session() == null ? null : req.session().get(USER);
		for (Order o : orders) {
			if (o.user.equals(user)) {
				list.add(o);
			}
		}
		return list;
	}

	/** The session's user's unpaid orders and pending endorses. */
	List<Order> unfinished(Request req) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : mine(req)) {
			if ("unpaid".equals(o.state) || o.resignPending()) {
				list.add(o);
			}
		}
		return list;
	}

	private Order order(Request req, String sequenceNo) {
		for (Order o : mine(req)) {
			if (o.sequenceNo.equals(sequenceNo)) {
				return o;
			}
		}
		return null;
	}

	private static Ticket ticket(Order o, String key) {
		for (Ticket t : o.tickets) {
			if (t.key().equals(key) && !"j".equals(t.status)) {
				return t;
			}
		}
		return null;
	}

	/** G: trains from today on, H: before; by train date within queryStartDate..queryEndDate; paged from pageIndex 0. */
	private Object queryMyOrder(Request req) {
		String today = day(new Date());
		String name = req.param("sequeue_train_name");
		boolean history = "H".equals(req.param("query_where"));
		List<Object> list = new ArrayList<Object>();
		for (Order o : mine(req)) {
			String date = o.tickets.get(0).date;
			boolean match = name == null || name.isEmpty() || o.sequenceNo.equalsIgnoreCase(name)
					|| o.tickets.get(0).train.equalsIgnoreCase(name);
			if (!"unpaid".equals(o.state) && !"cancelled".equals(o.state) && match && history == date.compareTo(today) < 0
					&& date.compareTo(req.param("queryStartDate")) >= 0 && date.compareTo(req.param("queryEndDate")) <= 0) {
				list.add(json(o));
			}
		}
		int size = Integer.parseInt(req.param("pageSize"));
		int from = Integer.parseInt(req.param("pageIndex")) * size;
		if (from >= list.size()) {
			return reply(true, null);
		}
		return data("OrderDTODataList", list.subList(from, Math.min(list.size(), from + size)), "order_total_number",
				String.valueOf(list.size()));
	}

	/** Plain pay: a page naming the order. Endorse: the price difference, the confirm kind and the confirm form values. */
	private Object payOrderInit(Request req) {
		Order o = req.session() == null ? null : order(req, (String) req.session().get("pay"));
		if (o == null) {
			return "<html><body><p>没有待支付的订单</p></body></html>";
		}
		if (!"resign".equals(req.session().get("payFlag"))) {
			return "<html><body><p>订单号：" + o.sequenceNo + "</p><p class=\"total\">" + total(o, "i") + "元</p></body></html>";
		}
		double pay = newPrice(o), back = oldPrice(o);
		String total;
		String button = "";
		if (pay > back) {
			total = "新票票款：" + pay + "元 退还原票票款：" + back + "元";
			button = "<a id=\"payButton\">网上支付</a>";
		} else if (pay < back) {
			total = "实际退还票款：" + (back - pay) + "元";
			button = "<a id=\"resignButtonT\">确认</a>";
		} else {
			total = "改签后票价不变";
		}
		String old = "{\\\"batch_no\\\":\\\"" + o.tickets.get(0).batchNo + "\\\"}";
		return "<html><head><script>var integration = 'Y'; var sequence_no = '" + o.sequenceNo + "'; var batch_no = '"
				+ o.tickets.get(0).batchNo + "'; var parOrderDTOJson = '{\\\"sequence_no\\\":\\\"" + o.sequenceNo
				+ "\\\"}'; var oldTicketDTOJson = '" + old + "';</script></head><body><div class=\"total\">" + total
				+ "</div>" + button + "</body></html>";
	}

	/** Confirms an endorse that needs no payment: N when the prices are equal, T when money goes back. */
	private Object payConfirm(Request req, boolean refund) {
		Order o = req.session() == null ? null : order(req, (String) req.session().get("pay"));
		boolean ok = o != null && o.resignPending() && o.sequenceNo.equals(req.param("sequence_no"))
				&& "resign".equals(req.session().get("payFlag")) && refund == newPrice(o) < oldPrice(o) && newPrice(o) <= oldPrice(o);
		if (ok) {
			finishResign(o);
		}
		return data("resignStatus", ok);
	}

	// ---- state changes callable from the submit chain (RailwayOrders) and tests ----

	/**
	 * A new unpaid order of user on train from..to on date (yyyy-MM-dd) in seatType (trains.json type),
	 * one ticket per passenger; the seats left fall. Pay within 30 minutes.
	 */
	public synchronized Order addOrder(String user, String train, String from, String to, String date, String seatType,
			List<Passenger> passengers) {
		Order o = new Order();
		o.sequenceNo = "E" + (++serial) + String.format("%05d", orders.size());
		o.user = user;
		o.orderDate = time(new Date());
		o.payLimit = time(new Date(System.currentTimeMillis() + 30 * 60 * 1000L));
		int n = 0;
		for (Passenger p : passengers) {
			Ticket t = ticket(train, from, to, date, seatType, ++n);
			t.passenger = p;
			t.batchNo = "1";
			o.tickets.add(t);
		}
		orders.add(o);
		return o;
	}

	/** The bank's word that the order's pay form was paid (tests only): an unpaid order or a pending endorse. */
	public synchronized void pay(String sequenceNo) {
		for (Order o : orders) {
			if (o.sequenceNo.equals(sequenceNo)) {
				if (o.resignPending()) {
					finishResign(o);
				} else if ("unpaid".equals(o.state)) {
					o.state = "paid";
					for (Ticket t : o.tickets) {
						t.status = "a";
						t.returnFlag = "Y";
						t.resignFlag = "1";
					}
				}
			}
		}
	}

	/**
	 * The endorse submit (confirmResignForQueue): the tickets picked by resginTicket in this session get new
	 * tickets on train from..to on date in seatType, unpaid until payConfirm or pay. Returns the order, or null.
	 */
	@SuppressWarnings("unchecked")
	synchronized Order resign(Map<String, Object> session, String train, String from, String to, String date,
			String seatType) {
		Order o = null;
		for (Order each : orders) {
			if (each.sequenceNo.equals(session.get("resign")) && each.user.equals(session.get(USER))) {
				o = each;
			}
		}
		if (o == null || o.resignPending()) {
			return null;
		}
		int n = 0;
		for (String key : (List<String>) session.get("resignTickets")) {
			Ticket old = ticket(o, key);
			Ticket t = ticket(train, from, to, date, seatType, ++n);
			t.passenger = old.passenger;
			t.batchNo = String.valueOf(Integer.parseInt(old.batchNo) + 1);
			t.status = "j";
			t.replaces = old;
			old.returnFlag = "N";
			old.resignFlag = "4";
			o.tickets.add(t);
		}
		o.payLimit = time(new Date(System.currentTimeMillis() + 30 * 60 * 1000L));
		return o;
	}

	private void finishResign(Order o) {
		for (Ticket t : o.tickets) {
			if ("j".equals(t.status)) {
				t.status = "f";
				t.returnFlag = "Y";
				t.resignFlag = "3";
				t.replaces.status = "d";
				seat(t.replaces).left++;
			}
		}
	}

	private void undoResign(Order o) {
		for (Ticket t : new ArrayList<Ticket>(o.tickets)) {
			if ("j".equals(t.status)) {
				o.tickets.remove(t);
				seat(t).left++;
				t.replaces.returnFlag = "Y";
				t.replaces.resignFlag = "1";
			}
		}
	}

	private Ticket ticket(String train, String from, String to, String date, String seatType, int n) {
		Data.Train tr = data().train(train);
		Data.Stop a = stop(tr, from), b = stop(tr, to);
		Ticket t = new Ticket();
		t.train = train;
		t.from = from;
		t.to = to;
		t.date = date;
		t.depart = a.depart;
		t.arrive = b.arrive;
		t.seatType = seatType;
		for (Data.Seat s : tr.seats) {
			if (s.type.equals(seatType)) {
				t.seatTypeName = s.name;
				// the fare of the part travelled, to half a yuan
				t.price = Math.round(s.price * (b.km - a.km) / tr.stops.get(tr.stops.size() - 1).km * 2) / 2.0;
				// The count falls once per ticket with no check that a seat is left. The real site
				// refuses the ticket when the seat type is sold out.
				s.left--;
			}
		}
		// Coach and seat follow from the ticket's place n in the order and the order counter, not
		// from a real seat map as on the site. For n 3 and serial 101: coach 05, seat 1 + (104 %
		// 17) = 3 with letter index 3 % 5, giving 003D.
		t.coachNo = String.format("%02d", 5 + n / 20);
		t.seatNo = String.format("%03d%s", 1 + (n + serial) % 17, "ABCDF".substring(n % 5, n % 5 + 1));
		return t;
	}

	private static Data.Stop stop(Data.Train train, String station) {
		for (Data.Stop s : train.stops) {
			if (s.station.equals(station)) {
				return s;
			}
		}
		throw new IllegalArgumentException(train.code + " does not stop at " + station);
	}

	private static Data.Seat seat(Ticket t) {
		for (Data.Seat s : data().train(t.train).seats) {
			if (s.type.equals(t.seatType)) {
				return s;
			}
		}
		throw new IllegalArgumentException(t.seatType);
	}

	private static double total(Order o, String status) {
		double sum = 0;
		for (Ticket t : o.tickets) {
			sum += status.equals(t.status) ? t.price : 0;
		}
		return sum;
	}

	private static double newPrice(Order o) {
		return total(o, "j");
	}

	private static double oldPrice(Order o) {
		double sum = 0;
		for (Ticket t : o.tickets) {
			sum += "j".equals(t.status) ? t.replaces.price : 0;
		}
		return sum;
	}

	/** Railway refund fee: none 15 days or more ahead, 5 % from 48 hours, 10 % from 24 hours, else 20 %; to half a yuan. */
	static double returnCost(Ticket t) {
		long hours = (parse(t.date + " " + t.depart + ":00").getTime() - System.currentTimeMillis()) / 3600000L;
		double rate = hours >= 15 * 24 ? 0 : hours >= 48 ? 0.05 : hours >= 24 ? 0.1 : 0.2;
		return Math.round(t.price * rate * 2) / 2.0;
	}

	private static String sign(String tranData) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(("stand-in-key" + tranData).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(digest);
	}

	/** The ORDER shape of queryMyOrder and queryMyOrderNoComplete. */
	private Map<String, Object> json(Order o) {
		Ticket first = o.tickets.get(0);
		for (Ticket t : o.tickets) {
			if ("j".equals(t.status)) {
				first = t;
			}
		}
		double sum = 0;
		List<Object> tickets = new ArrayList<Object>();
		for (Ticket t : o.tickets) {
			sum += t.price;
			Map<String, Object> train = map("station_train_code", t.train, "from_station_telecode", t.from,
					"from_station_name", name(t.from), "start_time", "1970-01-01 " + t.depart + ":00",
					"to_station_telecode", t.to, "to_station_name", name(t.to), "arrive_time", "1970-01-01 " + t.arrive + ":00");
			Map<String, Object> passenger = map("passenger_name", t.passenger.name, "passenger_id_type_code",
					t.passenger.idTypeCode, "passenger_id_type_name", t.passenger.idTypeName, "passenger_id_no", t.passenger.idNo);
			Map<String, Object> ticket = map("stationTrainDTO", train, "passengerDTO", passenger, "seat_name",
					Integer.parseInt(t.seatNo.substring(0, 3)) + t.seatNo.substring(3) + "号", "seat_type_name", t.seatTypeName,
					"pay_limit_time", o.payLimit, "ticket_type_code", t.passenger.ticketType, "str_ticket_price_page",
					String.valueOf(t.price), "return_flag", t.returnFlag, "batch_no", t.batchNo, "coach_name", t.coachNo,
					"coach_no", t.coachNo, "seat_no", t.seatNo, "train_date", t.date + " 00:00:00", "ticket_status_code",
					t.status, "resign_flag", t.resignFlag, "start_train_date_page", t.date + " " + t.depart);
			tickets.add(ticket);
		}
		List<String> from = new ArrayList<String>(), to = new ArrayList<String>();
		from.add(name(first.from));
		to.add(name(first.to));
		return map("sequence_no", o.sequenceNo, "order_date", o.orderDate, "ticket_price_all", String.valueOf(sum * 100),
				"start_train_date_page", first.date + " " + first.depart, "start_time_page", first.depart,
				"arrive_time_page", first.arrive, "train_code_page", first.train, "ticket_total_price_page", String.valueOf(sum),
				"from_station_name_page", from, "to_station_name_page", to, "pay_flag", "unpaid".equals(o.state) ? "Y" : "N",
				"pay_resign_flag", o.resignPending() ? "Y" : "N", "tickets", tickets);
	}

	private static Data data() {
		try {
			return StubServer.get().data;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String name(String code) {
		Data.Station s = data().station(code);
		return s == null ? code : s.name;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The railway site's reply: {status, httpstatus, messages, data}; without data when data is null. */
	static Map<String, Object> reply(boolean status, Object data) {
		Map<String, Object> m = map("status", status, "httpstatus", 200, "messages", new ArrayList<String>());
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	static Map<String, Object> data(Object... kv) {
		return reply(true, map(kv));
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
	}

	private static Date parse(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(s);
		}
	}

	/** A date days from today, yyyy-MM-dd (for tests). */
	public static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return day(c.getTime());
	}
}
