package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ChinaRailwayBiz$9$2
  implements Response.ErrorListener
{
  final ChinaRailwayBiz$9 this$1;

  ChinaRailwayBiz$9$2(ChinaRailwayBiz$9 paramOuter)
  {
    this.this$1 = paramOuter;
  }

  @Override
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    this.this$1.errorHandler.onHandError(paramVolleyError);
  }
}
