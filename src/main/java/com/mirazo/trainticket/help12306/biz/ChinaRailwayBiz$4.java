package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.mirazo.trainticket.help12306.bean.CheckUserHelp;

import org.json.JSONException;
import org.json.JSONObject;

//检查用户
class ChinaRailwayBiz$4 implements Response.Listener<String> {
   final  ChinaRailwayBiz this$0;
   final  CheckUserHelp val$checkUserHelp;
   final  IRequestChinaRailway val$requestChinaRailway;
    
    ChinaRailwayBiz$4(ChinaRailwayBiz biz, CheckUserHelp help, IRequestChinaRailway railway) {
        this.this$0 = biz;
        this.val$checkUserHelp = help;
        this.val$requestChinaRailway = railway;
    }

    public void onResponse(String response) {
        // A session-expired message in the body marks the user as not logged in without parsing
        // JSON.
        if(response.contains("本次登录已失效")){
            val$checkUserHelp.getCheckUser().setFlag(false);
        }else{
            try {
                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                // Only "data.flag" decides the login state; any other content is ignored.
                boolean isSuccess = jsonObject.getBoolean("flag");
                if (isSuccess) {
                    val$checkUserHelp.getCheckUser().setFlag(true);
                } else {
                    val$checkUserHelp.getCheckUser().setFlag(false);
                }
            } catch (JSONException e) {
                val$requestChinaRailway.onHandError(new NetworkError());
                e.printStackTrace();
            }
        }
        // Runs on every path, including after a parse error, so the caller can receive both
        // onHandError and onSucceed.
        val$requestChinaRailway.onSucceed(val$checkUserHelp);
    }
}
