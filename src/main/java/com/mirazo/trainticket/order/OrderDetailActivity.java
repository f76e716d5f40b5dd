package com.mirazo.trainticket.order;

import com.mirazo.trainticket.BaseActivity;

public class OrderDetailActivity extends BaseActivity {
}
