/*
 * Maps the captcha check reply; getCheckCodeResult().getResult() holds the code read from the
 * reply's data object.
 */
package com.mirazo.trainticket.help12306.bean;

import com.google.gson.annotations.SerializedName;

/**
 * passcodeNew/checkRandCodeAnsyn 的结果：{"data":{"result":"1","msg":"randCodeRight"}}，result 为 1 表示验证码正确
 */
public class CheckCodeResultHelp extends BaseChinaRailway {

	/**
	 * When the reply has no data key, the initialized empty object remains, so getResult yields 0
	 * instead of a null container.
	 */
	@SerializedName("data")
	private CheckCodeResult checkCodeResult = new CheckCodeResult();

	public CheckCodeResult getCheckCodeResult() {
		return checkCodeResult;
	}

	public static class CheckCodeResult {
		private int result;

		public int getResult() {
			return result;
		}
	}
}
