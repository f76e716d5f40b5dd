/*
 * Maps the passenger query reply into a container holding a flag and the list of Passenger
 * objects.
 */
package com.mirazo.trainticket.help12306.bean;

import com.google.gson.annotations.SerializedName;
import com.mirazo.trainticket.passenger.bean.Passenger;

import java.util.List;

/**
 * passengers/query 的结果：{"data":{"datas":[{乘车人}],"flag":true}}
 */
public class PassengerHelp extends BaseChinaRailway {

	/**
	 * Starts as an empty Container, which remains when the reply has no data key.
	 */
	@SerializedName("data")
	private Container container = new Container();

	public Container getContainer() {
		return container;
	}

	public static class Container {
		private boolean flag;
		/**
		 * The reply's key is datas; the list stays null when that key is absent.
		 */
		@SerializedName("datas")
		private List<Passenger> passengerList;

		public boolean isFlag() {
			return flag;
		}

		public List<Passenger> getPassengerList() {
			return passengerList;
		}
	}
}
