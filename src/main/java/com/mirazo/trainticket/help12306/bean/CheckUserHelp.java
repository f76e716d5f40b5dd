/*
 * Carries the user-check outcome as a flag inside a nested object, which callers set themselves.
 */
package com.mirazo.trainticket.help12306.bean;

/**
 * login/checkUser 的结果：{"data":{"flag":true}}，由 ChinaRailwayBiz.checkUser 手工填写
 */
public class CheckUserHelp extends BaseChinaRailway {

	/**
	 * Has no SerializedName for data, so the flag is set by hand through getCheckUser().setFlag.
	 */
	private CheckUser checkUser = new CheckUser();

	public CheckUser getCheckUser() {
		return checkUser;
	}

	public static class CheckUser {
		private boolean flag;

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}
}
