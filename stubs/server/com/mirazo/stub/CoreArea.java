// Server stand-in (test code, not part of the app): what the app asks at start. ac=config gives the
// server settings (data/config.json, changeable by a test through config); the railway site's
// leftTicket/init starts a session (Set-Cookie JSESSIONID).
package com.mirazo.stub;

public class CoreArea implements Area {

	/** The settings that ac=config hands out (the shape of the app's ConfigHelp.Config). */
	public static class Config {
		public String cLeftTicketUrl;
		public boolean coupons;
		public int leftTicketNO;
		public boolean qumaiyaEnable;
	}

	public Config config;

	@Override
	public void register(Registry r) {
		try {
			config = Data.read("config.json", Config.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		r.action("config", req -> Action.ok(config));
		r.otn("leftTicket/init", req -> {
			req.newSession();
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>车票预订</title></head><body>"
					+ "<h1>车票预订</h1></body></html>";
		});
	}
}
