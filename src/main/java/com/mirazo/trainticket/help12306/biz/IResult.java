/*
 * Untyped form of the success, failure and Volley-error callbacks, passing results as plain
 * Object.
 */
package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;

public abstract interface IResult
{
  public abstract void onFailed(Object result);

  public abstract void onHandError(VolleyError error);

  public abstract void onSucceed(Object result);
}
