/*
 * Prepares a WeChat Pay app payment in this order: buildPrepayBody makes the signed unified-order
 * XML, httpPost sends it, and parseXml reads the reply. fillPayReq then takes the prepay_id from
 * the parsed reply and signs a second set of parameters for the app's PayReq. Both signatures come
 * from sign over a TreeMap, whose sorted keys give the order the signature string needs.
 */
package com.mirazo.weixinpay;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：统一下单（预支付）请求与支付参数。
 */
public class WeixinPayUtils {
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String MCH_ID = "YOUR_WEIXIN_MCH_ID";
	public static final String API_KEY = "YOUR_WEIXIN_API_KEY";
	public static final String NOTIFY_URL = "http://ticketservice.example/data/index?ac=weixinNotify";

	/** POST the body; a failed request gives a FAIL reply, so the caller always gets a result. */
	public static byte[] httpPost(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} catch (Exception e) {
			// Any failure, including an HTTP error status thrown by getInputStream, becomes a FAIL
			// reply carrying the exception message, which parseXml then reads like a server
			// answer.
			return ("<xml><return_code>FAIL</return_code><result_code>FAIL</result_code><return_msg>" + e.getMessage()
					+ "</return_msg></xml>").getBytes();
		}
	}

	/** 统一下单请求体，totalFee 以分为单位 */
	public static String buildPrepayBody(String totalFee, String outTradeNo) {
		// The TreeMap keeps keys sorted, so both the signature string and the XML list fields
		// alphabetically.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", APP_ID);
		params.put("mch_id", MCH_ID);
		params.put("nonce_str", nonce());
		params.put("body", "火车票订单" + outTradeNo);
		params.put("out_trade_no", outTradeNo);
		params.put("total_fee", totalFee);
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("notify_url", NOTIFY_URL);
		params.put("trade_type", "APP");
		// sign is computed before it is put, so it is not part of its own input.
		params.put("sign", sign(params));
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Values are inserted without escaping, so they must not contain markup characters.
			xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		}
		return xml.append("</xml>").toString();
	}

	public static Map<String, String> parseXml(String xml) {
		Map<String, String> result = new HashMap<String, String>();
		// Matches flat <tag>value</tag> pairs, with or without CDATA, whose value has no '<' or
		// ']'. The outer xml element never matches, because its content contains '<'.
		Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?([^<\\]]*)(?:\\]\\]>)?</\\1>").matcher(xml);
		while (m.find()) {
			result.put(m.group(1), m.group(2));
		}
		// Any reply whose return_code is not SUCCESS, including httpPost's FAIL reply, gets
		// result_code FAIL, so callers can check result_code alone.
		if (!"SUCCESS".equals(result.get("return_code"))) {
			result.put("result_code", "FAIL");
		}
		return result;
	}

	/** 用预支付结果填写调起微信支付的参数 */
	public static void fillPayReq(PayReq req, Map<String, String> result) {
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		// A missing prepay_id leaves prepayId null, and the signature string then contains the
		// text "null".
		req.prepayId = result.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonce();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The app-side signature uses its own lowercase keys, a fresh nonce and the time in
		// seconds, not the values from the prepay request.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		req.sign = sign(params);
	}

	private static String nonce() {
		// Hex of a random long: up to 16 characters, from a new Random on each call.
		return Long.toHexString(new Random().nextLong());
	}

	/** 参数按名排序拼接后加商户密钥取 MD5（大写） */
	private static String sign(Map<String, String> sorted) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		// The key comes after all the pairs, as in "appid=…&trade_type=…&key=" followed by
		// API_KEY.
		s.append("key=").append(API_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes("UTF-8"))) {
				// Each digest byte becomes two uppercase hex digits, giving 32 characters; the &
				// 0xff stops negative bytes from being sign-extended.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
