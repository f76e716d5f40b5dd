/*
 * Maps the login reply; getLoginResult().getLoginCheck() holds the check value from the data
 * object, and failure reasons stay in the inherited messages.
 */
package com.mirazo.trainticket.help12306.bean;

import com.google.gson.annotations.SerializedName;

/**
 * login/loginAysnSuggest 的结果：{"data":{"loginCheck":"Y"},"messages":[]}，失败时 data 为空，原因在 messages 里
 */
public class LoginResultHelp extends BaseChinaRailway {

	/**
	 * When the reply omits the data key, the initialized empty LoginResult remains, so
	 * getLoginCheck returns null instead of the caller hitting a null container.
	 */
	@SerializedName("data")
	private LoginResult loginResult = new LoginResult();

	public LoginResult getLoginResult() {
		return loginResult;
	}

	public static class LoginResult {
		private String loginCheck;

		public String getLoginCheck() {
			return loginCheck;
		}
	}
}
