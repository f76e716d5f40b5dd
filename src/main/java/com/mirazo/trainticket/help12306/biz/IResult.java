package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;

public abstract interface IResult
{
  public abstract void onFailed(Object paramObject);

  public abstract void onHandError(VolleyError paramVolleyError);

  public abstract void onSucceed(Object paramObject);
}
