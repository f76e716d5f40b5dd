package com.mirazo.trainticket;

import com.mirazo.trainticket.BaseActivity;

public class SubmitOrderActivity extends BaseActivity {
}
