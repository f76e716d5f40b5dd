/*
 * Holds the status flag and messages list shared by each parsed railway reply; the reply beans
 * extend it so GsonRequestCookie can test status for all of them.
 */
package com.mirazo.trainticket.help12306.bean;

import java.util.List;

/**
 * 12306返回数据的公共部分：{"validateMessagesShowId":"_validatorMessage","status":true,
 * "httpstatus":200,"data":{…},"messages":[],"validateMessages":{}}
 */
public class BaseChinaRailway {

	private boolean status;
	private List<String> messages;

	public boolean isStatus() {
		return status;
	}

	public List<String> getMessages() {
		return messages;
	}
}
