// Server stand-in (test code, not part of the app): the railway booking site's order chain and the orders
// it makes. submitOrderRequest takes the train from secretStr (see secretStr()), initDc/initGc hand out the
// page tokens, checkOrderInfo checks tokens, captcha and seats, confirmSingleForQueue (or confirmSingle)
// makes the order: seats left fall on the shared train (data.train), the order stays unfinished (pay_flag
// Y, tickets in status i) until paid. queryOrderWaitTime answers the queue. Orders are in `list`.
package com.mirazo.stub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RailwayOrders {

	/** An order, in the site's ORDER shape (queryMyOrderNoComplete's orderDBList[], queryMyOrder's
	 *  OrderDTODataList[]). account (not sent) is the user name that made it. */
	public static class Order {
		public transient String account;
		public String sequence_no;
		public String order_date;
		public String ticket_price_all;
		public String start_train_date_page;
		public String start_time_page;
		public String arrive_time_page;
		public String train_code_page;
		public String ticket_total_price_page;
		public List<String> from_station_name_page;
		public List<String> to_station_name_page;
		/** "Y" while unpaid. */
		public String pay_flag;
		public String pay_resign_flag;
		public List<Ticket> tickets = new ArrayList<Ticket>();
	}

	/** A ticket of an order. */
	public static class Ticket {
		public StationTrain stationTrainDTO = new StationTrain();
		public PassengerDTO passengerDTO = new PassengerDTO();
		public String seat_name;
		public String seat_type_code;
		public String seat_type_name;
		public String pay_limit_time;
		public int ticket_type_code;
		public String str_ticket_price_page;
		public String return_flag;
		public String batch_no;
		public String coach_name;
		public String coach_no;
		public String seat_no;
		public String train_date;
		/** i = unpaid (the railway-2 side moves it on: a paid, ...). */
		public String ticket_status_code;
		public String ticket_status_name;
		public String resign_flag;
		public String start_train_date_page;
	}

	public static class StationTrain {
		public String station_train_code;
		public String from_station_telecode;
		public String from_station_name;
		public String start_time;
		public String to_station_telecode;
		public String to_station_name;
		public String arrive_time;
	}

	public static class PassengerDTO {
		public String passenger_name;
		public String passenger_id_type_code;
		public String passenger_id_type_name;
		public String passenger_id_no;
	}

	private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** Every order made, oldest first. */
	public final List<Order> list = new ArrayList<Order>();
	/** Seconds queryOrderWaitTime answers on the first poll of a queued order (0 = done at once). */
	public int queueSeconds = 1;
	private final RailwayArea area;
	private int sequence = 3100000;

	RailwayOrders(RailwayArea area) {
		this.area = area;
	}

	/** The secretStr a ticket query hands out for a train between two stations (telecodes) on a date
	 *  (yyyy-MM-dd): Base64 of "code#from#to#date". */
	public static String secretStr(String trainCode, String from, String to, String date) {
		return Base64.getEncoder().encodeToString((trainCode + "#" + from + "#" + to + "#" + date).getBytes(StandardCharsets.UTF_8));
	}

	/** The unfinished (unpaid) orders of an account. */
	public List<Order> unfinished(String account) {
		List<Order> orders = new ArrayList<Order>();
		for (Order o : list) {
			if (o.account.equals(account) && "Y".equals(o.pay_flag)) {
				orders.add(o);
			}
		}
		return orders;
	}

	void register(Registry r) {
		r.otn("leftTicket/submitOrderRequest", this::submitOrderRequest);
		r.otn("confirmPassenger/initDc", this::initPage);
		r.otn("confirmPassenger/initGc", this::initPage);
		r.otn("resources/merged/passengerInfo_js.js", req -> new Reply(200, "application/javascript",
				"var passengerInfo={request_flag:{isAsync:\"1\",isCheckUser:\"Y\"}};"));
		r.otn("confirmPassenger/checkOrderInfo", req -> {
			Map<String, Object> submit = submit(req);
			String refused = submit == null ? "提交失败，请重新提交！"
					: !area.captchaRight(req, "randp") ? "验证码输入错误！" : seatsRefused(req, submit, req.param("passengerTicketStr"));
			return RailwayArea.reply(refused == null ? RailwayArea.map("submitStatus", true)
					: RailwayArea.map("submitStatus", false, "errMsg", refused));
		});
		r.otn("confirmPassenger/getQueueCount", req -> {
			Map<String, Object> submit = submit(req);
			return RailwayArea.reply(RailwayArea.map("count", "0", "ticket", submit == null ? "0"
					: String.valueOf(seat(req, submit, req.param("seatType")) == null ? 0 : seat(req, submit, req.param("seatType")).left), "op_2", "false"));
		});
		r.otn("confirmPassenger/confirmSingleForQueue", req -> confirm(req, true));
		r.otn("confirmPassenger/confirmResignForQueue", req -> confirm(req, true));
		r.otn("confirmPassenger/confirmSingle", req -> confirm(req, false));
		r.otn("confirmPassenger/confirmResign", req -> confirm(req, false));
		r.otn("confirmPassenger/queryOrderWaitTime", req -> {
			Map<String, Object> submit = submit(req);
			Order order = submit == null ? null : (Order) submit.get("order");
			if (order == null) {
				return RailwayArea.reply(RailwayArea.map("queryOrderWaitTimeStatus", true, "waitTime", -2, "msg", "没有排队的订单"));
			}
			int polls = (Integer) submit.merge("polls", 1, (a, b) -> (Integer) a + (Integer) b);
			int wait = polls == 1 ? queueSeconds : 0;
			return RailwayArea.reply(RailwayArea.map("queryOrderWaitTimeStatus", true, "waitTime", wait,
					"waitCount", wait > 0 ? 1 : 0, "orderId", wait > 0 ? null : order.sequence_no));
		});
		r.otn("confirmPassenger/resultOrderForGcQueue", req -> RailwayArea.reply(RailwayArea.map("submitStatus", submit(req) != null)));
		r.otn("queryOrder/queryMyOrderNoComplete", req -> {
			RailwayArea.Account a = area.account(req);
			if (a == null) {
				return RailwayArea.notLoggedIn();
			}
			List<Order> orders = unfinished(a.user_name);
			return RailwayArea.reply(orders.isEmpty() ? null : RailwayArea.map("orderDBList", orders, "to_page", "db"));
		});
	}

	// The train picked in the query: refused with the site's message when it cannot be booked.
	private Object submitOrderRequest(Request req) {
		RailwayArea.Account a = area.account(req);
		if (a == null) {
			return RailwayArea.notLoggedIn();
		}
		String[] train;
		try {
			train = new String(Base64.getDecoder().decode(req.param("secretStr")), StandardCharsets.UTF_8).split("#");
		} catch (RuntimeException e) {
			train = new String[0];
		}
		String refused = null;
		if (train.length != 4 || req.server.data.train(train[0]) == null) {
			refused = "车票信息已过期，请重新查询最新车票信息";
		} else if (!unfinished(a.user_name).isEmpty() && "dc".equals(req.param("tour_flag"))) {
			refused = "您还有未处理的订单，请您到<a href=\"../queryOrder/initNoComplete\">[未完成订单]</a>进行处理!";
		} else if (!a.mobile_checked) {
			refused = "您的手机号码尚未进行核验，请您到[手机核验]页面完成核验后再购票！";
		}
		if (refused != null) {
			Map<String, Object> m = RailwayArea.reply(null, refused);
			m.put("status", false);
			return m;
		}
		Map<String, Object> submit = RailwayArea.map("train", train[0], "from", train[1], "to", train[2], "date", train[3],
				"tour_flag", req.param("tour_flag"), "token", token(), "key", token() + token(), "left", token());
		req.session().put("submit", submit);
		return RailwayArea.reply("N");
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private Object initPage(Request req) {
		Map<String, Object> submit = req.session() == null ? null : (Map<String, Object>) req.session().get("submit");
		if (submit == null) {
			return "<!DOCTYPE html><html><head><title>车票预订</title></head><body>系统忙，请稍后重试</body></html>";
		}
		return "<!DOCTYPE html><html><head><title>车票预订</title><script type=\"text/javascript\">\n"
				+ " var globalRepeatSubmitToken = '" + submit.get("token") + "';\n"
				+ " var ticketInfoForPassengerForm={'isAsync':'1','key_check_isChange':'" + submit.get("key")
				+ "','leftTicketStr':'" + submit.get("left") + "','purpose_codes':'00','tour_flag':'" + submit.get("tour_flag")
				+ "','train_location':'P2'};\n</script></head><body></body></html>";
	}

	// The submit in progress when the request carries its token, else null.
	@SuppressWarnings("unchecked")
	private Map<String, Object> submit(Request req) {
		Map<String, Object> submit = req.session() == null || area.account(req) == null ? null
				: (Map<String, Object>) req.session().get("submit");
		return submit != null && submit.get("token").equals(req.param("REPEAT_SUBMIT_TOKEN")) ? submit : null;
	}

	private static Data.Seat seat(Request req, Map<String, Object> submit, String type) {
		for (Data.Seat s : req.server.data.train((String) submit.get("train")).seats) {
			if (s.type.equals(type)) {
				return s;
			}
		}
		return null;
	}

	// passengerTicketStr: "seatType,0,ticketType,name,idTypeCode,idNo,,N" per passenger, joined by "_".
	private static String seatsRefused(Request req, Map<String, Object> submit, String passengerTicketStr) {
		String[] passengers = passengerTicketStr == null ? new String[0] : passengerTicketStr.split("_");
		Data.Seat seat = passengers.length == 0 ? null : seat(req, submit, passengers[0].split(",")[0]);
		if (seat == null) {
			return "提交失败，请重新提交！";
		}
		return seat.left < passengers.length ? "很抱歉，" + seat.name + "余票不足！" : null;
	}

	private Object confirm(Request req, boolean queued) {
		Map<String, Object> submit = submit(req);
		String refused = submit == null ? "提交失败，请重新提交！"
				: !submit.get("key").equals(req.param("key_check_isChange")) ? "提交失败，请重新提交！"
				: !area.captchaRight(req, "randp") ? "验证码输入错误！" : seatsRefused(req, submit, req.param("passengerTicketStr"));
		if (refused != null) {
			return RailwayArea.reply(RailwayArea.map("submitStatus", false, "errMsg", refused), refused);
		}
		Order order = makeOrder(req, submit, req.param("passengerTicketStr").split("_"));
		req.session().remove("captcha.randp");
		submit.put("order", order);
		return RailwayArea.reply(queued ? RailwayArea.map("submitStatus", true) : RailwayArea.map("submitStatus", true, "orderId", order.sequence_no));
	}

	private Order makeOrder(Request req, Map<String, Object> submit, String[] passengers) {
		Data data = req.server.data;
		Data.Train train = data.train((String) submit.get("train"));
		Data.Stop from = stop(train, (String) submit.get("from")), to = stop(train, (String) submit.get("to"));
		LocalDate day = LocalDate.parse((String) submit.get("date"));
		LocalDateTime start = LocalDateTime.of(day, java.time.LocalTime.parse(from.depart));
		LocalDateTime arrive = LocalDateTime.of(day.plusDays(to.day - from.day), java.time.LocalTime.parse(to.arrive));
		Data.Seat seat = seat(req, submit, passengers[0].split(",")[0]);
		int totalKm = train.stops.get(train.stops.size() - 1).km;
		double price = Math.round(seat.price * (to.km - from.km) / totalKm * 2) / 2.0;
		Order o = new Order();
		o.account = area.account(req).user_name;
		o.sequence_no = "E" + (++sequence);
		LocalDateTime now = LocalDateTime.now();
		o.order_date = now.format(SECONDS);
		o.start_train_date_page = start.format(MINUTES);
		o.start_time_page = from.depart;
		o.arrive_time_page = to.arrive;
		o.train_code_page = train.code;
		o.ticket_total_price_page = String.valueOf(price * passengers.length);
		o.ticket_price_all = String.valueOf(price * passengers.length * 100);
		o.from_station_name_page = Arrays.asList(data.station(from.station).name);
		o.to_station_name_page = Arrays.asList(data.station(to.station).name);
		o.pay_flag = "Y";
		o.pay_resign_flag = "N";
		for (int i = 0; i < passengers.length; i++) {
			String[] p = passengers[i].split(",", -1);
			Ticket t = new Ticket();
			t.stationTrainDTO.station_train_code = train.code;
			t.stationTrainDTO.from_station_telecode = from.station;
			t.stationTrainDTO.from_station_name = data.station(from.station).name;
			t.stationTrainDTO.start_time = start.format(SECONDS);
			t.stationTrainDTO.to_station_telecode = to.station;
			t.stationTrainDTO.to_station_name = data.station(to.station).name;
			t.stationTrainDTO.arrive_time = arrive.format(SECONDS);
			t.passengerDTO.passenger_name = p[3];
			t.passengerDTO.passenger_id_type_code = p[4];
			t.passengerDTO.passenger_id_type_name = RailwayArea.idTypeName(p[4]);
			t.passengerDTO.passenger_id_no = p[5];
			t.seat_type_code = seat.type;
			t.seat_type_name = seat.name;
			t.coach_no = String.format("%02d", 3 + (seat.left - 1) / 80);
			t.coach_name = t.coach_no;
			t.seat_no = String.format("%03dA", 1 + (seat.left - 1) % 80);
			t.seat_name = Integer.parseInt(t.seat_no.substring(0, 3)) + "号";
			seat.left--;
			t.ticket_type_code = Integer.parseInt(p[2]);
			t.str_ticket_price_page = String.valueOf(price);
			t.pay_limit_time = now.plusMinutes(30).format(SECONDS);
			t.return_flag = "N";
			t.batch_no = "1";
			t.train_date = start.format(SECONDS);
			t.ticket_status_code = "i";
			t.ticket_status_name = "待支付";
			t.resign_flag = "4";
			t.start_train_date_page = start.format(MINUTES);
			o.tickets.add(t);
		}
		list.add(o);
		return o;
	}

	private static Data.Stop stop(Data.Train train, String station) {
		for (Data.Stop s : train.stops) {
			if (s.station.equals(station)) {
				return s;
			}
		}
		throw new IllegalArgumentException(train.code + " does not stop at " + station);
	}
}
