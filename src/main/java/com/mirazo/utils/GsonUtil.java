/*
 * Builds the form fields for the railway site's order-submit and cancel calls. It also pulls
 * single-quoted values out of an order page's HTML by finding a key name and skipping a fixed
 * number of characters.
 */
package com.mirazo.utils;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.HashMap;
import java.util.Map;

/**
 * 12306 提交订单用到的表单参数，以及从 initDc/initGc 页面中取出的提交参数
 */
public class GsonUtil {

	/**
	 * leftTicket/submitOrderRequest 的表单
	 */
	public static Map<String, String> getCheckTrainParams(Ticket ticket,
			boolean isEndorse) {
		Map<String, String> map = new HashMap<String, String>();
		// The return date repeats the travel date. tour_flag is "gc" for an endorse and "dc"
		// otherwise.
		map.put("train_date", ticket.getTrainDate());
		map.put("back_train_date", ticket.getTrainDate());
		if (isEndorse) {
			map.put("tour_flag", "gc");
		} else {
			map.put("tour_flag", "dc");
		}
		map.put("purpose_codes", "ADULT");
		map.put("query_from_station_name", ticket.getFromStationName());
		map.put("query_to_station_name", ticket.getToStationName());
		// Only %3D, %2F and %2B are decoded back to '=', '/' and '+'; any other escape stays as it
		// is.
		map.put("secretStr", ticket.getSecretStr().replace("%3D", "=")
				.replace("%2F", "/").replace("%2B", "+"));
		return map;
	}

	/**
	 * queryOrder/cancelNoCompleteMyOrder 的表单
	 */
	public static Map<String, String> getCancelOrderParams(String sequenceNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sequence_no", sequenceNo);
		map.put("cancel_flag", "cancel_order");
		map.put("_json_att", "");
		return map;
	}

	// 偏移量跳过键名以及到值的左引号为止的字符，如 globalRepeatSubmitToken = '
	public static String getGlobalRepeatSubmitToken(String page) {
		return getParams(page, "globalRepeatSubmitToken", 27);
	}

	public static String getKeyCheckIsChange(String page) {
		return getParams(page, "key_check_isChange", 21);
	}

	public static String getLeftTicketStr(String page) {
		return getParams(page, "leftTicketStr", 16);
	}

	public static String getIsAsync(String page) {
		return getParams(page, "isAsync", 10);
	}

	// 取出从键名起给定偏移处开始、到单引号为止的值；页面中没有该键时返回 null
	private static String getParams(String page, String key, int offset) {
		int index = page.indexOf(key);
		if (index == -1) {
			return null;
		}
		// The offset lands on the first character of the value. For "globalRepeatSubmitToken =
		// 'abc'", the 23-letter name plus " = '" is 27 characters, so index points at 'a'.
		index += offset;
		// An index equal to the length passes this check and yields an empty string.
		if (index > page.length()) {
			return null;
		}
		// The value is cut at the first quote, within at most 100 characters. If no quote appears
		// in that window, the whole window is returned.
		return page.substring(index, Math.min(index + 100, page.length()))
				.split("'")[0];
	}
}
