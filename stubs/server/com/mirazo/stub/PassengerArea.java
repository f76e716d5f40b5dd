// Server stand-in (test code, not part of the app): the own server's passengers ("tourists") and coupons,
// kept per user id (cur_user_id). ac=userTouristList, addTourist, modifyTourist, delContacter, Coupons.
// A user's first request gives the user the coupons of data/coupons.json (value, order minimum, days
// valid; used = already spent); a coupon is usable (status 1) while unused and not past its end date.
package com.mirazo.stub;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PassengerArea implements Area {

	/** ID types as the screens send them (display names). */
	static final List<String> ID_TYPES = Arrays.asList("身份证", "台湾通行证", "港澳通行证", "护照");

	/** One passenger of a user, in the shape of the userTouristList items. */
	public static class Tourist {
		public String id;
		public String uid;
		public String name;
		public String mobile = "";
		public String address = "";
		public String touristType = "成人";
		public int delFlag;
		public String birthday = "";
		public String identify;
		public String identifyType;
	}

	/** One coupon of a user: value, smallest order it applies to, last day, spent or not. */
	public static class Coupon {
		public String id;
		public double price;
		public double minAmount;
		public int days;
		public transient LocalDate endTime;
		public boolean used;

		public boolean usable() {
			return !used && !LocalDate.now().isAfter(endTime);
		}
	}

	private final Map<String, List<Tourist>> tourists = new HashMap<String, List<Tourist>>();
	private final Map<String, List<Coupon>> coupons = new HashMap<String, List<Coupon>>();
	private int nextId = 1001;

	/** The user's passengers (a new user has none). */
	public List<Tourist> tourists(String uid) {
		return tourists.computeIfAbsent(uid, k -> new ArrayList<Tourist>());
	}

	/** The user's coupons; a new user gets the seed set. Other areas may mark one used. */
	public List<Coupon> coupons(String uid) {
		return coupons.computeIfAbsent(uid, k -> {
			List<Coupon> seed;
			try {
				seed = Data.read("coupons.json", new TypeToken<List<Coupon>>() {}.getType());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			for (Coupon c : seed) {
				c.id = "HB" + (nextId++);
				c.endTime = LocalDate.now().plusDays(c.days);
			}
			return seed;
		});
	}

	@Override
	public void register(Registry r) {
		r.action("userTouristList", req -> {
			String uid = req.param("cur_user_id");
			if (blank(uid)) {
				return Action.fail(401, "请先登录");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("listing", tourists(uid));
			return Action.ok(data);
		});
		r.action("addTourist", req -> {
			String uid = req.param("cur_user_id");
			String refused = check(req, uid, null);
			if (refused != null) {
				return Action.fail(400, refused);
			}
			Tourist t = new Tourist();
			t.id = String.valueOf(nextId++);
			t.uid = uid;
			fill(t, req);
			tourists(uid).add(t);
			return done("添加成功");
		});
		r.action("modifyTourist", req -> {
			String uid = req.param("cur_user_id");
			Tourist t = find(uid, req.param("id"));
			if (t == null) {
				return Action.fail(404, "乘客不存在");
			}
			String refused = check(req, uid, t);
			if (refused != null) {
				return Action.fail(400, refused);
			}
			fill(t, req);
			return done("修改成功");
		});
		r.action("delContacter", req -> {
			String uid = req.param("cur_user_id");
			Tourist t = find(uid, req.param("id"));
			if (t == null) {
				return Action.fail(404, "乘客不存在");
			}
			tourists(uid).remove(t);
			return done("删除成功");
		});
		r.action("Coupons", req -> {
			String uid = req.param("cur_user_id");
			if (blank(uid)) {
				return Action.fail(401, "请先登录");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Coupon c : coupons(uid)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", c.id);
				m.put("price", c.price);
				m.put("status", c.usable() ? 1 : c.used ? 2 : 3);
				m.put("typeDesc", c.minAmount > 0 ? String.format("满%.0f元可用", c.minAmount) : "无门槛红包");
				m.put("statusDesc", c.usable() ? "可使用" : c.used ? "已使用" : "已过期");
				m.put("endTime", c.endTime.toString());
				list.add(m);
			}
			return list.isEmpty() ? done("暂无红包") : Action.ok(list);
		});
	}

	/** The refusal text for an add or edit (the screens' own texts), or null when it may be done. */
	private String check(Request req, String uid, Tourist editing) {
		if (blank(uid)) {
			return "请先登录";
		}
		String identify = req.param("identify");
		if (blank(req.param("name"))) {
			return "乘客姓名不能为空";
		}
		if (!ID_TYPES.contains(req.param("identifyType"))) {
			return "请选择证件类型";
		}
		if (blank(identify)) {
			return "证件号码不能为空";
		}
		if ("身份证".equals(req.param("identifyType")) && !identify.trim().matches("\\d{17}[\\dXx]")) {
			return "身份证号码格式不正确";
		}
		for (Tourist t : tourists(uid)) {
			if (t != editing && t.identify.equalsIgnoreCase(identify.trim()) && t.identifyType.equals(req.param("identifyType"))) {
				return "该乘客已存在";
			}
		}
		return null;
	}

	private static void fill(Tourist t, Request req) {
		t.name = req.param("name").trim();
		t.identifyType = req.param("identifyType");
		t.identify = req.param("identify").trim();
	}

	private Tourist find(String uid, String id) {
		if (blank(uid)) {
			return null;
		}
		for (Tourist t : tourists(uid)) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	/** The plain success reply {"status":200,"msg":msg}. */
	private static Map<String, Object> done(String msg) {
		return Action.fail(200, msg);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
