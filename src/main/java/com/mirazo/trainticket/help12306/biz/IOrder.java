/*
 * Callbacks for an order query: a Volley error, an empty result, or the list of ChinaRailwayOrder
 * entries found.
 */
package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;

import java.util.List;

public abstract interface IOrder
{
  public abstract void onHandError(VolleyError error);

  public abstract void onNoData();

  public abstract void onOrder(List<ChinaRailwayOrder> orders);
}
