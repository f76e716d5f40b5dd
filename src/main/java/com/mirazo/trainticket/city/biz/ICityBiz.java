/*
 * Contract for loading cities, delivered through a listener.
 */
package com.mirazo.trainticket.city.biz;

public interface ICityBiz {
	public void queryCities(long updated, OnCityQueryListener listener);
}
