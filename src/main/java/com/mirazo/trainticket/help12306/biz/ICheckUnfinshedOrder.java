/*
 * Callbacks reporting whether an unfinished order exists, or a Volley error.
 */
package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;

public abstract interface ICheckUnfinshedOrder
{
  public abstract void onHandError(VolleyError error);

  public abstract void onHasOrder(boolean hasOrder);
}
