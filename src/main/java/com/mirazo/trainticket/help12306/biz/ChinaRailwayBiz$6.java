package com.mirazo.trainticket.help12306.biz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.event.SendLoginSucceedCallBackEvent;
import com.mirazo.trainticket.help12306.ChinaRailwayLoginActivity;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.CheckUserHelp;
import com.mirazo.utils.ToastUtils;
import com.mirazo.utils.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

/**
 * Takes the user-check result and either continues the action or sends the user to the login
 * screen.
 */
class ChinaRailwayBiz$6 implements IRequestChinaRailway {
   final  ChinaRailwayBiz this$0;
   final  View val$load;
   final  ILoginSucceed val$iLoginSucceed;
   final  Activity val$activity;
   final  Object val$tag;

    ChinaRailwayBiz$6(ChinaRailwayBiz biz, View load, ILoginSucceed loginSucceed, Activity activity, Object tag) {
        this.this$0 = biz;
        this.val$load = load;
        this.val$iLoginSucceed = loginSucceed;
        this.val$activity = activity;
        this.val$tag = tag;
    }

    public void onSucceed(BaseChinaRailway baseChinaRailway) {
        // The loading view is optional and is hidden on every outcome.
        if (null != this.val$load) {
            this.val$load.setVisibility(View.GONE);
        }

        //登录成功
        boolean flag = ((CheckUserHelp) baseChinaRailway).getCheckUser().isFlag();
        if (flag) {
            this.val$iLoginSucceed.loginSucceed();
        } else if (!(this.val$activity instanceof ChinaRailwayLoginActivity)) {
            // Posts the pending callback and tag before the login screen opens, so they can be
            // resumed once login succeeds.
            EventBus.getDefault().g(new SendLoginSucceedCallBackEvent(this.val$iLoginSucceed, this.val$tag));
            Intent intent = new Intent();
            intent.setClass(this.val$activity, ChinaRailwayLoginActivity.class);
            this.val$activity.startActivity(intent);
            ToastUtils.showShortToast(this.val$activity, "12306账号未登录");
        }
    }

    public void onFailed(BaseChinaRailway baseChinaRailway) {
        if (null != this.val$load) {
            this.val$load.setVisibility(View.GONE);
        }

        ToastUtils.showShortToastRes(this.val$activity, R.string.generic_error);
    }

    public void onHandError(VolleyError error) {
        if (null != this.val$load) {
            this.val$load.setVisibility(View.GONE);
        }

        // Turns the network error into a readable message for the toast.
        ToastUtils.showShortToast(this.val$activity, VolleyErrorHelper.getMessage(error, this.val$activity));
    }
}
