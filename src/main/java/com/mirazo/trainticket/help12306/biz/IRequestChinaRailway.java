package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;

public abstract interface IRequestChinaRailway
{
  public abstract void onFailed(BaseChinaRailway paramBaseChinaRailway);

  public abstract void onHandError(VolleyError paramVolleyError);

  public abstract void onSucceed(BaseChinaRailway paramBaseChinaRailway);
}
