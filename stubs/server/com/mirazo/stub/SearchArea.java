// Server stand-in (test code, not part of the app): the search. ac=cityTree gives the stations as the city
// list (hot cities, then all by letter); ac=getNotice the notice bar; ac=leftTicket (the config's
// cLeftTicketUrl) the trains that stop at both stations in that order on a date, with their seats: prices
// shared by km, seats left from the shared data (so they fall as orders are made on either site).
// secretStr is "train|from|to|date" (e.g. "G101|BJP|SHH|2030-05-01"), location the telecode of the train's
// first stop.
package com.mirazo.stub;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchArea implements Area {
	/** Days ahead that tickets are sold (today + 58, as the app's date picker). */
	public static final int PRESALE_DAYS = 58;

	/** The notice that ac=getNotice hands out (a null title: no notice). */
	public String noticeTitle = "火车票预售期为58天，请合理安排出行";
	public String noticeUrl = "http://www.trainticket.example/help/notice";
	/** Trains taken off sale, by code, with the tip shown for them; a test may fill it. */
	public final Map<String, String> offSale = new HashMap<String, String>();

	@Override
	public void register(Registry r) {
		r.action("cityTree", req -> cityTree(req.server.data));
		r.action("getNotice", req -> {
			Map<String, String> notice = new LinkedHashMap<String, String>();
			notice.put("title", noticeTitle == null ? "" : noticeTitle);
			notice.put("url", noticeTitle == null ? "" : noticeUrl);
			return Action.ok(notice);
		});
		r.action("leftTicket", this::leftTicket);
	}

	private static Object cityTree(Data data) {
		List<Map<String, String>> hot = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<Data.Station> byPinyin = new ArrayList<Data.Station>(data.stations);
		byPinyin.sort(Comparator.comparing(s -> s.py));
		for (Data.Station s : data.stations) {
			if (s.hot) {
				hot.add(city(s, "热门城市"));
			}
		}
		for (Data.Station s : byPinyin) {
			list.add(city(s, s.py.substring(0, 1).toUpperCase()));
		}
		Map<String, Object> tree = new LinkedHashMap<String, Object>();
		tree.put("hot", hot);
		tree.put("list", list);
		return Action.ok(tree);
	}

	/** A city as the app keeps it: key the full pinyin (matched by prefix), py the first letter, hot the section. */
	private static Map<String, String> city(Data.Station s, String section) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("name", s.name);
		c.put("key", s.py);
		c.put("hot", section);
		c.put("py", s.key);
		c.put("code", s.code);
		return c;
	}

	private Object leftTicket(Request r) {
		Data data = r.server.data;
		Data.Station from = r.param("from") == null ? null : data.station(r.param("from"));
		Data.Station to = r.param("to") == null ? null : data.station(r.param("to"));
		if (from == null || to == null) {
			return Action.fail(404, "没有该车站");
		}
		LocalDate date;
		try {
			date = LocalDate.parse(String.valueOf(r.param("date")));
		} catch (DateTimeParseException e) {
			return Action.fail(400, "日期格式错误");
		}
		LocalDate today = LocalDate.now();
		long ahead = ChronoUnit.DAYS.between(today, date);
		if (ahead < 0 || ahead > PRESALE_DAYS) {
			return Action.fail(400, "该日期不在预售期内");
		}
		List<Map<String, Object>> trains = new ArrayList<Map<String, Object>>();
		for (Data.Train t : data.trains) {
			int i = stopIndex(t, from.code), j = stopIndex(t, to.code);
			if (i < 0 || j <= i) {
				continue;
			}
			Data.Stop a = t.stops.get(i), b = t.stops.get(j);
			int minutes = b.day * 1440 + minutes(b.arrive) - a.day * 1440 - minutes(a.depart);
			String tip = offSale.get(t.code);
			if (tip == null && ahead == 0 && !LocalTime.parse(a.depart).isAfter(LocalTime.now())) {
				tip = "本车次已过开车时间，停止售票";
			}
			int totalKm = t.stops.get(t.stops.size() - 1).km;
			List<Map<String, Object>> seats = new ArrayList<Map<String, Object>>();
			for (Data.Seat s : t.seats) {
				Map<String, Object> seat = new LinkedHashMap<String, Object>();
				seat.put("type", s.type);
				seat.put("name", s.name);
				seat.put("price", Math.round(s.price * (b.km - a.km) / totalKm * 2) / 2.0);
				seat.put("left", s.left);
				seats.add(seat);
			}
			Map<String, Object> train = new LinkedHashMap<String, Object>();
			train.put("trainNo", t.code);
			train.put("startStation", data.station(t.stops.get(0).station).name);
			train.put("endStation", data.station(t.stops.get(t.stops.size() - 1).station).name);
			train.put("fromStationName", from.name);
			train.put("toStationName", to.name);
			train.put("fromStationTelecode", from.code);
			train.put("toStationTelecode", to.code);
			train.put("startTime", a.depart);
			train.put("arriveTime", b.arrive);
			train.put("lishi", String.format("%02d:%02d", minutes / 60, minutes % 60));
			train.put("canBuy", tip == null);
			train.put("buyTimeTip", tip == null ? "" : tip);
			train.put("secretStr", t.code + "|" + from.code + "|" + to.code + "|" + date);
			train.put("location", t.stops.get(0).station);
			train.put("seats", seats);
			trains.add(train);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("date", date.toString());
		result.put("trains", trains);
		return Action.ok(result);
	}

	private static int stopIndex(Data.Train t, String code) {
		for (int i = 0; i < t.stops.size(); i++) {
			if (t.stops.get(i).station.equals(code)) {
				return i;
			}
		}
		return -1;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}
}
