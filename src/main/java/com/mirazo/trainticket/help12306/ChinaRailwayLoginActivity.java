package com.mirazo.trainticket.help12306;

import com.mirazo.trainticket.BaseActivity;

public class ChinaRailwayLoginActivity extends BaseActivity {
}
