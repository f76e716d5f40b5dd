package com.mirazo.trainticket.help12306.biz;

import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkError;
import com.android.volley.toolbox.RequestFuture;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.customvolleyrequest.StringRequestCookie;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.utils.HttpsTrustManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class ChinaRailwayBiz$9 extends Thread
{
  final ChinaRailwayBiz this$0;
  final Ticket val$ticket;
  final boolean val$isEndorse;
  final IhandError errorHandler;
  final Object val$tag;
  final Handler val$handler;

  ChinaRailwayBiz$9(ChinaRailwayBiz paramChinaRailwayBiz, Ticket paramTicket, boolean paramBoolean, IhandError paramIhandError, Object paramObject, Handler paramHandler)
  {
    this.this$0 = paramChinaRailwayBiz;
    this.val$ticket = paramTicket;
    this.val$isEndorse = paramBoolean;
    this.errorHandler = paramIhandError;
    this.val$tag = paramObject;
    this.val$handler = paramHandler;
  }

  @Override
  public void run()
  {
    HttpsTrustManager.install();
    Map<String, String> localMap = new HashMap<String, String>();
    localMap.put("train_date", this.val$ticket.getTrainDate());
    localMap.put("back_train_date", this.val$ticket.getTrainDate());
    String initUrl;
    if (this.val$isEndorse)
    {
      localMap.put("tour_flag", "gc");
      initUrl = "https://kyfw.12306.cn/otn/confirmPassenger/initGc";
    }
    else
    {
      localMap.put("tour_flag", "dc");
      initUrl = "https://kyfw.12306.cn/otn/confirmPassenger/initDc";
    }
    localMap.put("purpose_codes", "ADULT");
    localMap.put("query_from_station_name", this.val$ticket.getFromStationName());
    localMap.put("query_to_station_name", this.val$ticket.getToStationName());
    String secretStr = this.val$ticket.getSecretStr().replace("%3D", "=").replace("%2F", "/").replace("%2B", "+");
    localMap.put("secretStr", secretStr);
    RequestFuture<String> submitFuture = RequestFuture.newFuture();
    StringRequestCookie submitRequest = new StringRequestCookie(1, "https://kyfw.12306.cn/otn/leftTicket/submitOrderRequest", submitFuture, new ChinaRailwayBiz$9$1(this), localMap);
    this.this$0.queue.add(submitRequest.setTag(this.val$tag));
    RequestFuture<String> initFuture = RequestFuture.newFuture();
    StringRequestCookie initRequest = new StringRequestCookie(0, initUrl, initFuture, new ChinaRailwayBiz$9$2(this), null);
    try
    {
      String submitResult = submitFuture.get(20L, TimeUnit.SECONDS);
      try
      {
        JSONObject resultJson = new JSONObject(submitResult);
        if (resultJson.getBoolean("status"))
        {
          this.this$0.queue.add(initRequest.setTag(this.val$tag));
          String page = initFuture.get(20L, TimeUnit.SECONDS);
          // the offsets skip the key and the characters up to the opening quote of its value
          int i = page.indexOf("globalRepeatSubmitToken");
          int j = page.indexOf("key_check_isChange");
          int k = page.indexOf("leftTicketStr");
          int m = 10 + page.indexOf("isAsync");
          if ((i != -1) && (j != -1) && (k != -1))
          {
            String token = getParams(27 + i, page);
            String keyCheck = getParams(21 + j, page);
            String leftTicket = getParams(16 + k, page);
            String isAsync = getParams(m, page);
            Map<String, String> submitParams = new HashMap<String, String>();
            submitParams.put("globalRepeatSubmitToken", token);
            submitParams.put("key_check_isChange", keyCheck);
            submitParams.put("leftTicketStr", leftTicket);
            submitParams.put("isAsync", isAsync);
            QmpApplication.extraHeaders = submitParams;
            Message localMessage = Message.obtain();
            localMessage.what = 1;
            localMessage.obj = submitParams;
            this.val$handler.sendMessage(localMessage);
          }
        }
        else
        {
          Message failMessage = Message.obtain();
          failMessage.obj = resultJson.getString("messages");
          failMessage.what = 2;
          this.val$handler.sendMessage(failMessage);
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        this.errorHandler.onHandError(new NetworkError());
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    catch (ExecutionException localExecutionException)
    {
      localExecutionException.printStackTrace();
    }
    catch (TimeoutException localTimeoutException)
    {
      localTimeoutException.printStackTrace();
    }
  }

  // reads the single-quoted value that starts at the given index
  private String getParams(int paramInt, String paramString)
  {
    return paramString.substring(paramInt, paramInt + 100).split("'")[0];
  }
}
