package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;

/**
 * Single callback for receiving the Volley error of a failed request.
 */
public abstract interface IhandError
{
  public abstract void onHandError(VolleyError error);
}
