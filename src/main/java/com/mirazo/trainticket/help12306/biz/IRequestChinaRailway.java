/*
 * Callbacks for a request yielding a BaseChinaRailway result, split into success, failure and
 * Volley-error outcomes.
 */
package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;

public abstract interface IRequestChinaRailway
{
  public abstract void onFailed(BaseChinaRailway result);

  public abstract void onHandError(VolleyError error);

  public abstract void onSucceed(BaseChinaRailway result);
}
