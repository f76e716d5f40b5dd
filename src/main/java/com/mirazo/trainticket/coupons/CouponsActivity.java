/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and, when opened for selection,
 * hands a chosen coupon back to the caller as the activity result. Loading goes through
 * CouponsBiz.queryCoupons, whose callbacks stop the spinner and feed CouponsAdapter. The first
 * load starts from onResume and later ones start from the swipe gesture. Opening with the extra
 * "from" set to "center" makes rows read-only.
 */
package com.mirazo.trainticket.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.request.BaseResponse;
import com.mirazo.request.IRequestNew;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.coupons.adapter.CouponsAdapter;
import com.mirazo.trainticket.coupons.bean.Coupons;
import com.mirazo.trainticket.coupons.bean.CouponsHelp;
import com.mirazo.trainticket.coupons.biz.CouponsBiz;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.DialogUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    CouponsAdapter adapter;
    private CouponsBiz couponsBiz;
    /**
     * Cleared in onCreate when the "from" extra equals "center"; while false, row taps do nothing.
     */
    boolean selectable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_list);
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("center")) {
            selectable = false;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 首次进入时手动显示刷新并加载数据
        if (!refreshLayout.isRefreshing() && isFirst) {
            // This runs on every resume until a load succeeds, because isFirst is cleared only in
            // onSuccess, so a resume after a failure or network error tries again. The refresh
            // state is set inside a posted Runnable, so it runs after the layout is attached
            // rather than during onResume.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadCoupons();
                }
            });
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // head bar
        setHeadBar("我的优惠", null, -1, null);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorSchemeResources(R.color.common_primary);
        listView = (ListView) findViewById(R.id.id_listview);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCoupons();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter stays null until a non-empty list arrives, so taps before then are
                // ignored. Status 1 is the only usable state: that coupon goes back under the key
                // "coupons" with RESULT_OK, and any other status only shows a toast.
                if (adapter != null && selectable) {
                    Coupons coupons = adapter.getCoupons(position);
                    if (coupons.getStatus() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("coupons", coupons);
                        setResult(RESULT_OK, intent);
                        finish();
                        startBackAnimation();
                    } else {
                        T.showShortToast(CouponsActivity.this, "红包不可使用");
                    }
                }
            }
        });

    }

    /**
     * 加载红包数据
     */
    final void loadCoupons() {
        // A new CouponsBiz is built on each call. With a null or empty stored "userid" the screen
        // closes without a request; otherwise each of the three callbacks below stops the spinner.
        couponsBiz = new CouponsBiz(getApplicationContext());
        String userId = new UserBiz(getApplicationContext()).getUserInfo().get("userid");
        if (TextUtils.isEmpty(userId)) {
            T.showShortToast(this, "请先登录");
            finish();
        } else {
            couponsBiz.queryCoupons(userId, new IRequestNew() {
                @Override
                public void onSuccess(BaseResponse response) {
                    isFirst = false;
                    refreshLayout.setRefreshing(false);
                    // The cast relies on CouponsBiz asking for CouponsHelp.class as the response
                    // type.
                    List<Coupons> couponsList = ((CouponsHelp) response).getCouponsList();
                    // On an empty or null list the adapter's previous rows are cleared. The server
                    // message is shown in a dialog only when it is not empty.
                    if (couponsList == null || couponsList.size() == 0) {
                        if (adapter != null) {
                            adapter.setCoupons(new ArrayList<Coupons>());
                        }
                        final String msg = response.getMsg();
                        // The dialog is posted to the decor view, so it opens after this callback
                        // returns.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg)) {
                                    DialogUtils.showDialog(CouponsActivity.this, getString(R.string.tip), msg);
                                }
                            }
                        });
                        return;
                    }
                    // The adapter is attached to the list only here, on the first non-empty
                    // result; later results reuse it.
                    if (adapter == null) {
                        adapter = new CouponsAdapter(CouponsActivity.this);
                        listView.setAdapter(adapter);
                    }
                    adapter.setCoupons(couponsList);
                }

                @Override
                public void onFailure(BaseResponse response) {
                    refreshLayout.setRefreshing(false);
                    String msg = response.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        T.showShortToast(CouponsActivity.this, msg);
                    }

                }

                @Override
                public void onError(VolleyError e) {
                    refreshLayout.setRefreshing(false);
                    // Network-level errors get their text from VolleyErrorHelper, while onFailure
                    // above shows only a non-empty server message.
                    T.showShortToast(CouponsActivity.this, VolleyErrorHelper.getMessage(e, CouponsActivity.this));
                }
            });
        }
    }
}
