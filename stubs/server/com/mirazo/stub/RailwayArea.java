// Server stand-in (test code, not part of the app): the railway booking site's accounts. Sessions by the
// JSESSIONID cookie (CoreArea's leftTicket/init makes one; the captcha makes one when there is none), the
// click captcha (a PNG drawn here; the session keeps which tiles are right), log in / out, the account's
// passengers, phone binding and the personal-info page. The order chain is in RailwayOrders.
// Seed: data/railway.json.
package com.mirazo.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class RailwayArea implements Area {

	/** A railway account (railway.json). */
	public static class Account {
		public String user_name;
		public String password;
		public String name;
		public String sex;
		public String country;
		public String id_type_code;
		public String id_type_name;
		public String id_no;
		public String email;
		public String mobile;
		public boolean mobile_checked;
		public String passenger_type_name;
		public List<Passenger> passengers = new ArrayList<Passenger>();
	}

	/** A passenger of an account, in the shape passengers/query lists it. */
	public static class Passenger {
		public String code;
		public String passenger_name;
		public String passenger_type;
		public String passenger_type_name;
		public String passenger_id_type_code;
		public String passenger_id_type_name;
		public String passenger_id_no;
		public String country_code;
		public String total_times;
	}

	static class Seed {
		List<Account> accounts;
	}

	/** Captcha picture: 293 x 190, a 30 px band on top, 8 tiles of 67 px (4 x 2) below. Answer points
	 *  are "x,y" in the picture with y counted from the band's lower edge, as the app sends them. */
	public static final int BAND = 30;
	private static final int TILE = 67, STEP = 72, LEFT = 5, TOP = 41;

	/** Accounts by user name. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The order chain (its orders are in RailwayOrderArea). */
	public final RailwayOrders orders = new RailwayOrders(this);
	private final Random random = new Random();
	private int passengerCodes = 100;

	@Override
	public void register(Registry r) {
		try {
			for (Account a : Data.<Seed>read("railway.json", Seed.class).accounts) {
				accounts.put(a.user_name, a);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		r.otn("passcodeNew/getPassCodeNew", this::captcha);
		r.otn("passcodeNew/checkRandCodeAnsyn", req -> {
			boolean right = captchaRight(req, req.param("rand"));
			return reply(map("result", right ? "1" : "0", "msg", right ? "randCodeRight" : "randCodeError"));
		});
		r.otn("login/loginAysnSuggest", this::login);
		r.otn("login/checkUser", req -> reply(map("flag", account(req) != null)));
		r.otn("login/loginOut", req -> {
			if (req.session() != null) {
				req.session().remove("user");
			}
			return "<!DOCTYPE html><html><head><title>登录</title></head><body>您已退出登录</body></html>";
		});
		r.otn("passengers/query", req -> {
			Account a = account(req);
			return a == null ? notLoggedIn() : reply(map("flag", true, "datas", a.passengers));
		});
		r.otn("passengers/add", req -> passengerChange(req, "add"));
		r.otn("passengers/edit", req -> passengerChange(req, "edit"));
		r.otn("passengers/delete", req -> passengerChange(req, "delete"));
		r.otn("userSecurity/bindTel", this::bindTel);
		r.otn("userSecurity/doEditTel", req -> {
			Account a = account(req);
			if (a == null) {
				return notLoggedIn();
			}
			boolean flag = a.password.equals(req.param("_loginPwd"));
			return reply(flag ? map("flag", true) : map("flag", false, "message", "登录密码输入错误"));
		});
		r.otn("userSecurity/checkMobileCode", req -> {
			Account a = account(req);
			if (a == null) {
				return notLoggedIn();
			}
			Object code = req.session().get("mobileCode");
			if (code == null || !code.equals(req.param("randCode"))) {
				return reply(map("errorMsg", "验证码输入错误"));
			}
			req.session().remove("mobileCode");
			a.mobile = req.param("mobile");
			a.mobile_checked = true;
			return reply(map());
		});
		r.otn("modifyUser/initQueryUserInfo", this::personInfo);
		orders.register(r);
	}

	/** The account logged in on this request's session, or null. */
	public Account account(Request req) {
		Map<String, Object> session = req.session();
		return session == null ? null : accounts.get((String) session.get("user"));
	}

	/** Logs a session (by its JSESSIONID) in to an account, as loginAysnSuggest does (for tests that start
	 *  past the login). */
	public void logIn(StubServer server, String sessionId, String userName) {
		server.sessions.get(sessionId).put("user", userName);
	}

	/** The right answer ("x,y,x,y…", centres of the right tiles) of the captcha last drawn for a session
	 *  (by its JSESSIONID) and rand (sjrand for the login, randp for the order), or null. */
	public String captchaAnswer(StubServer server, String sessionId, String rand) {
		Map<String, Object> session = server.sessions.get(sessionId);
		@SuppressWarnings("unchecked")
		Set<Integer> right = session == null ? null : (Set<Integer>) session.get("captcha." + rand);
		if (right == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int tile : right) {
			sb.append(sb.length() == 0 ? "" : ",").append(LEFT + STEP * (tile % 4) + TILE / 2).append(',')
					.append(TOP + STEP * (tile / 4) + TILE / 2 - BAND);
		}
		return sb.toString();
	}

	// Draws 8 tiles, each a circle or a square, at least one circle; the band shows a circle: pick all
	// circles. The right tiles are kept in the session under "captcha.<rand>".
	private Object captcha(Request req) throws Exception {
		Map<String, Object> session = req.session() == null ? req.newSession() : req.session();
		Set<Integer> right = new LinkedHashSet<Integer>();
		BufferedImage image = new BufferedImage(293, 190, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 293, 190);
		g.setColor(new Color(30, 90, 200));
		g.fillOval(8, 5, 20, 20);
		int first = random.nextInt(8);
		for (int tile = 0; tile < 8; tile++) {
			int x = LEFT + STEP * (tile % 4), y = TOP + STEP * (tile / 4);
			g.setColor(new Color(230, 230, 230));
			g.fillRect(x, y, TILE, TILE);
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			if (tile == first || random.nextInt(3) == 0) {
				right.add(tile);
				g.fillOval(x + 12, y + 12, TILE - 24, TILE - 24);
			} else {
				g.fillRect(x + 14, y + 14, TILE - 28, TILE - 28);
			}
		}
		g.dispose();
		session.put("captcha." + req.param("rand"), right);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	/** Whether randCode names exactly the right tiles of the session's captcha for rand. */
	boolean captchaRight(Request req, String rand) {
		Map<String, Object> session = req.session();
		Object right = session == null ? null : session.get("captcha." + rand);
		String code = req.param("randCode");
		if (right == null || code == null || code.isEmpty()) {
			return false;
		}
		String[] xy = code.split(",");
		Set<Integer> picked = new LinkedHashSet<Integer>();
		for (int i = 0; i + 1 < xy.length; i += 2) {
			int x = Integer.parseInt(xy[i].trim()) - LEFT, y = Integer.parseInt(xy[i + 1].trim()) + BAND - TOP;
			if (x < 0 || y < 0 || x % STEP >= TILE || y % STEP >= TILE || x / STEP > 3 || y / STEP > 1) {
				return false;
			}
			picked.add(y / STEP * 4 + x / STEP);
		}
		return picked.equals(right);
	}

	private Object login(Request req) {
		if (!captchaRight(req, "sjrand")) {
			return reply(map(), "验证码不正确！");
		}
		Account a = accounts.get(req.param("loginUserDTO.user_name"));
		if (a == null || !a.password.equals(req.param("userDTO.password"))) {
			return reply(map(), "登录名不存在或密码输入错误！");
		}
		req.session().remove("captcha.sjrand");
		req.session().put("user", a.user_name);
		return reply(map("loginCheck", "Y"));
	}

	private Object passengerChange(Request req, String how) {
		Account a = account(req);
		if (a == null) {
			return notLoggedIn();
		}
		String prefix = "add".equals(how) ? "" : "edit".equals(how) ? "old_" : "";
		Passenger found = null;
		for (Passenger p : a.passengers) {
			if (p.passenger_name.equals(req.param(prefix + "passenger_name"))
					&& p.passenger_id_no.equals(req.param(prefix + "passenger_id_no"))) {
				found = p;
			}
		}
		if ("add".equals(how) ? found != null : found == null) {
			return reply(map("flag", false, "message", "add".equals(how) ? "该联系人已存在！" : "该联系人不存在！"));
		}
		if ("delete".equals(how)) {
			if (found.passenger_id_no.equals(a.id_no)) {
				return reply(map("flag", false, "message", "不能删除本人！"));
			}
			a.passengers.remove(found);
			return reply(map("flag", true, "message", ""));
		}
		Passenger p = found == null ? new Passenger() : found;
		if (found == null) {
			p.code = String.valueOf(++passengerCodes);
			p.total_times = "99";
			a.passengers.add(p);
		}
		p.passenger_name = req.param("passenger_name");
		p.passenger_id_no = req.param("passenger_id_no");
		p.passenger_id_type_code = req.param("passenger_id_type_code");
		p.passenger_id_type_name = idTypeName(p.passenger_id_type_code);
		p.country_code = req.param("country_code");
		p.passenger_type = req.param("passenger_type");
		p.passenger_type_name = "2".equals(p.passenger_type) ? "儿童" : "3".equals(p.passenger_type) ? "学生" : "成人";
		return reply(map("flag", true, "message", ""));
	}

	static String idTypeName(String code) {
		return "B".equals(code) ? "护照" : "C".equals(code) ? "港澳通行证" : "G".equals(code) ? "台湾通行证" : "二代身份证";
	}

	// The phone page: the bound number, whether it is checked; a code for the check goes to that number.
	private Object bindTel(Request req) {
		Account a = account(req);
		if (a == null) {
			return notLoggedIn();
		}
		String code = String.format("%06d", random.nextInt(1000000));
		req.session().put("mobileCode", code);
		req.server.send(a.mobile, "12306手机核验验证码：" + code);
		return "<!DOCTYPE html><html><head><title>手机核验</title></head><body>"
				+ "<script>/*<![CDATA[*/ var isMobileCheck = 'Y'; /*]]>*/</script>"
				+ "<script>/*<![CDATA[*/ var mobileCheckFlag = user_mobile_check = '" + (a.mobile_checked ? "null" : "0")
				+ "'; /*]]>*/</script>"
				+ "<form><input id=\"old_mobile_no\" name=\"mobile_no\" value=\"" + a.mobile + "\"/></form></body></html>";
	}

	private Object personInfo(Request req) {
		Account a = account(req);
		if (a == null) {
			return notLoggedIn();
		}
		String[][] items = { { "*姓名：", a.name }, { "性别：", a.sex }, { "国家/地区：", a.country },
				{ "*证件类型：", a.id_type_name }, { "*证件号码：", a.id_no }, { "电子邮件：", a.email },
				{ "手机号码：", a.mobile }, { "*旅客类型：", a.passenger_type_name } };
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>查看个人信息</title></head><body>"
				+ "<div class=\"base-view\">");
		for (String[] item : items) {
			html.append("<div class=\"info-item\"><div class=\"label\">").append(item[0])
					.append("</div><div class=\"con\">").append(item[1]).append("</div></div>");
		}
		return html.append("</div></body></html>").toString();
	}

	/** The site's reply envelope: {validateMessagesShowId, status:true, httpstatus:200, data, messages, validateMessages}. */
	public static Map<String, Object> reply(Object data, String... messages) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("validateMessagesShowId", "_validatorMessage");
		m.put("status", true);
		m.put("httpstatus", 200);
		if (data != null) {
			m.put("data", data);
		}
		m.put("messages", messages);
		m.put("validateMessages", new LinkedHashMap<String, Object>());
		return m;
	}

	/** What the site answers a request that needs a login when there is none. */
	public static Object notLoggedIn() {
		return "<!DOCTYPE html><html><head><title>登录</title></head><body>本次登录已失效，请重新登录</body></html>";
	}

	/** A JSON object from name, value pairs. */
	public static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}
}
