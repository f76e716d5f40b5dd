// Server stand-in (test code, not part of the app): the railway booking site's order chain and the orders
// it makes. submitOrderRequest takes the train from secretStr (see secretStr()), initDc/initGc hand out the
// page tokens, checkOrderInfo checks tokens, captcha and seats, confirmSingleForQueue (or confirmSingle)
// makes the order in RailwayOrderArea's store (addOrder: seats left fall on the shared train, the order stays
// unpaid), and confirmResignForQueue (or confirmResign) the new tickets of the endorse that resginTicket
// picked (RailwayOrderArea.resign). queryOrderWaitTime answers the queue.
package com.mirazo.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RailwayOrders {

	/** Seconds queryOrderWaitTime answers on the first poll of a queued order (0 = done at once). */
	public int queueSeconds = 1;
	private final RailwayArea area;

	RailwayOrders(RailwayArea area) {
		this.area = area;
	}

	/** The secretStr a ticket query hands out for a train between two stations (telecodes) on a date
	 *  (yyyy-MM-dd): Base64 of "code#from#to#date". */
	public static String secretStr(String trainCode, String from, String to, String date) {
		return Base64.getEncoder().encodeToString((trainCode + "#" + from + "#" + to + "#" + date).getBytes(StandardCharsets.UTF_8));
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
			RailwayOrderArea.Order order = submit == null ? null : (RailwayOrderArea.Order) submit.get("order");
			if (order == null) {
				return RailwayArea.reply(RailwayArea.map("queryOrderWaitTimeStatus", true, "waitTime", -2, "msg", "没有排队的订单"));
			}
			int polls = (Integer) submit.merge("polls", 1, (a, b) -> (Integer) a + (Integer) b);
			int wait = polls == 1 ? queueSeconds : 0;
			return RailwayArea.reply(RailwayArea.map("queryOrderWaitTimeStatus", true, "waitTime", wait,
					"waitCount", wait > 0 ? 1 : 0, "orderId", wait > 0 ? null : order.sequenceNo));
		});
		r.otn("confirmPassenger/resultOrderForGcQueue", req -> RailwayArea.reply(RailwayArea.map("submitStatus", submit(req) != null)));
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
		} else if (!req.server.area(RailwayOrderArea.class).unfinished(req).isEmpty() && "dc".equals(req.param("tour_flag"))) {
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
		RailwayOrderArea.Order order = refused == null ? place(req, submit, req.param("passengerTicketStr").split("_")) : null;
		if (order == null) {
			refused = refused == null ? "车票不能改签" : refused;
			return RailwayArea.reply(RailwayArea.map("submitStatus", false, "errMsg", refused), refused);
		}
		req.session().remove("captcha.randp");
		submit.put("order", order);
		return RailwayArea.reply(queued ? RailwayArea.map("submitStatus", true) : RailwayArea.map("submitStatus", true, "orderId", order.sequenceNo));
	}

	// A new order; for the endorse submit (confirmResign...) the new tickets of the order resginTicket picked.
	private RailwayOrderArea.Order place(Request req, Map<String, Object> submit, String[] passengers) {
		RailwayOrderArea orders = req.server.area(RailwayOrderArea.class);
		String train = (String) submit.get("train"), from = (String) submit.get("from"), to = (String) submit.get("to");
		String date = (String) submit.get("date"), seatType = passengers[0].split(",")[0];
		if (req.path.contains("Resign")) {
			return orders.resign(req.session(), train, from, to, date, seatType);
		}
		List<RailwayOrderArea.Passenger> list = new ArrayList<RailwayOrderArea.Passenger>();
		for (String each : passengers) {
			String[] p = each.split(",", -1);
			list.add(new RailwayOrderArea.Passenger(p[3], p[4], RailwayArea.idTypeName(p[4]), p[5], Integer.parseInt(p[2])));
		}
		return orders.addOrder(area.account(req).user_name, train, from, to, date, seatType, list);
	}
}
