// Server stand-in (test code, not part of the app): the accounts of the app's own server. Users (seeded
// from data/users.json) log in with mobile + password and get a login code (privateCode) that later
// requests send back with cur_user_id; SMS verify codes are "sent" through server.send (outbox) and kept
// in codes. Other areas find the logged-in user with userFor(request).
package com.mirazo.stub;

import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserArea implements Area {

	/** An account: id, name, mobile, password, balance, its valid login codes and push device token. */
	public static class User {
		public String userid;
		public String username;
		public String mobile;
		public String password;
		public double expense;
		public List<String> codes = new ArrayList<String>();
		public String deviceToken;
	}

	public List<User> users;
	/** The verify codes sent, by mobile: the last one of each purpose ("register", "resetPasswd"). */
	public final Map<String, Map<String, String>> codes = new HashMap<String, Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;

	@Override
	public void register(Registry r) {
		try {
			users = Data.read("users.json", new TypeToken<List<User>>() {}.getType());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (User u : users) {
			nextId = Math.max(nextId, Integer.parseInt(u.userid) + 1);
		}
		r.action("login", req -> {
			User u = byMobile(req.param("mobile"));
			if (u == null) {
				return Action.fail(404, "该手机号未注册");
			}
			if (!u.password.equals(req.param("password"))) {
				return Action.fail(401, "密码错误");
			}
			String code = newCode(16);
			u.codes.add(code);
			Map<String, Object> data = userData(u);
			data.put("code", code);
			return Action.ok(data);
		});
		r.action("userInfo", req -> {
			User u = byId(userFor(req));
			if (u == null) {
				return Action.fail(403, "请先登录");
			}
			Map<String, Object> data = userData(u);
			data.put("expense", u.expense);
			return Action.ok(data);
		});
		r.action("sendCode", req -> {
			String mobile = req.param("mobile");
			String type = req.param("type");
			if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
				return Action.fail(400, "手机号不正确");
			}
			if ("register".equals(type) && byMobile(mobile) != null) {
				return Action.fail(409, "该手机号已注册");
			}
			if ("resetPasswd".equals(type) && byMobile(mobile) == null) {
				return Action.fail(404, "该手机号未注册");
			}
			if (!"register".equals(type) && !"resetPasswd".equals(type)) {
				return Action.fail(400, "未知的验证码类型");
			}
			String code = newDigits(6);
			codes.computeIfAbsent(mobile, k -> new HashMap<String, String>()).put(type, code);
			req.server.send(mobile, "验证码：" + code);
			return Action.ok(null);
		});
		r.action("verifyCode", req -> {
			// The forgotten-password check: a right reset code sets a new password, texted to the user.
			String mobile = req.param("mobile");
			if (!take(mobile, "resetPasswd", req.param("code"))) {
				return Action.fail(400, "验证码错误");
			}
			User u = byMobile(mobile);
			u.password = newDigits(6);
			u.codes.clear();
			req.server.send(mobile, "新密码：" + u.password);
			return Action.ok(null);
		});
		r.action("register", req -> {
			String mobile = req.param("mobile");
			String password = req.param("password");
			if (byMobile(mobile) != null) {
				return Action.fail(409, "该手机号已注册");
			}
			if (password == null || password.length() < 6) {
				return Action.fail(400, "密码至少6位");
			}
			if (!take(mobile, "register", req.param("code"))) {
				return Action.fail(400, "验证码错误");
			}
			User u = new User();
			u.userid = String.valueOf(nextId++);
			String name = req.param("username");
			u.username = name == null || name.isEmpty() ? mobile : name;
			u.mobile = mobile;
			u.password = password;
			users.add(u);
			return Action.ok(null);
		});
		r.action("modifyPasswd", req -> {
			User u = byId(userFor(req));
			if (u == null) {
				return Action.fail(403, "请先登录");
			}
			if (!u.password.equals(req.param("oldPasswd"))) {
				return Action.fail(401, "原密码错误");
			}
			String password = req.param("newPasswd");
			if (password == null || password.length() < 6) {
				return Action.fail(400, "密码至少6位");
			}
			u.password = password;
			u.codes.clear();
			return Action.ok(null);
		});
		r.action("updateUserInfo", req -> {
			User u = byId(userFor(req));
			if (u == null) {
				return Action.fail(403, "请先登录");
			}
			String name = req.param("username");
			if (name == null || name.trim().isEmpty()) {
				return Action.fail(400, "用户名不能为空");
			}
			u.username = name.trim();
			return Action.ok(null);
		});
		r.action("logout", req -> {
			// Also for a code no longer valid (password changed elsewhere): the app is logged out either way.
			User u = byId(req.param("cur_user_id"));
			if (u != null) {
				u.codes.remove(req.param("privateCode"));
			}
			return Action.ok(null);
		});
		r.action("deviceToken", req -> {
			// Sent at the app's first start too, before anyone logs in: then it names no user.
			String token = req.param("device_token");
			if (token == null || token.isEmpty()) {
				return Action.fail(400, "device_token为空");
			}
			User u = byId(req.param("cur_user_id"));
			if (u != null) {
				u.deviceToken = token;
			}
			return Action.ok(null);
		});
	}

	/** The id of the user that request r is made for (its cur_user_id, with a valid privateCode), or null. */
	public String userFor(Request r) {
		User u = byId(r.param("cur_user_id"));
		String code = r.param("privateCode");
		return u != null && code != null && u.codes.contains(code) ? u.userid : null;
	}

	public User byId(String userid) {
		for (User u : users) {
			if (u.userid.equals(userid)) {
				return u;
			}
		}
		return null;
	}

	public User byMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The last verify code sent to mobile for this purpose, or null. */
	public String sentCode(String mobile, String type) {
		Map<String, String> sent = codes.get(mobile);
		return sent == null ? null : sent.get(type);
	}

	/** Uses up the code sent to mobile for type, if code is it. */
	private boolean take(String mobile, String type, String code) {
		Map<String, String> sent = codes.get(mobile);
		if (sent == null || code == null || !code.equals(sent.get(type))) {
			return false;
		}
		sent.remove(type);
		return true;
	}

	private static Map<String, Object> userData(User u) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userid", u.userid);
		data.put("username", u.username);
		data.put("mobile", u.mobile);
		return data;
	}

	private String newDigits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private String newCode(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(Character.forDigit(random.nextInt(36), 36));
		}
		return s.toString();
	}
}
