// Server stand-in (test code, not part of the app): the handlers of one stand-in, by action name and by
// railway path. Each area is one line in AREAS.
package com.mirazo.stub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry {

	/** One entry per area; a new instance (fresh state) for each stand-in. */
	static Area[] areas() {
		return new Area[] {
				new CoreArea(),
				new OrderArea(),
				new PassengerArea(),
				new UserArea(),
				new SearchArea(),
				new RailwayArea(),
				new RailwayOrderArea(),
		};
	}

	final Map<Class<?>, Area> areas = new LinkedHashMap<Class<?>, Area>();
	final Map<String, Action> actions = new HashMap<String, Action>();
	final Map<String, Action> otn = new HashMap<String, Action>();
	final Map<String, Action> pages = new HashMap<String, Action>();

	Registry() {
		for (Area area : areas()) {
			areas.put(area.getClass(), area);
			area.register(this);
		}
	}

	/** The app's own server: requests with ac=name (GET query or POST form), on any *.example host but www.*. */
	public void action(String name, Action action) {
		actions.put(name, action);
	}

	/** The railway booking site: https://kyfw.12306.cn/otn/ + path, e.g. "leftTicket/init". */
	public void otn(String path, Action action) {
		otn.put(path, action);
	}

	/** Another https site, by host and path, e.g. "api.mch.weixin.qq.com/pay/unifiedorder" (its host is named in StubServer.TLS_HOSTS). */
	public void page(String hostAndPath, Action action) {
		pages.put(hostAndPath, action);
	}
}
