package com.mirazo.trainticket.center;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.SystemUtils;

/**
 * About page. Tapping id_tel dials the support number at once; id_phone first shows a confirm
 * dialog.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initViews();
    }

    private void initViews() {
        setHeadBar(getString(R.string.about_us), null, -1, null);
        findViewById(R.id.id_tel).setOnClickListener(this);
        findViewById(R.id.id_phone).setOnClickListener(this);
    }

    /**
     * Both dialog buttons dismiss it; only the second one, labelled "拨号", goes on to dial. The 500
     * passed to g is used as the dialog effect setting along with SlideBottom.
     */
    private void showCallDialog() {
        final NiftyDialogBuilder builder = NiftyDialogBuilder.a((Context) this);
        builder.a((CharSequence) "客服电话：")
                .b(getResources().getColor(R.color.common_text_primary_dark))
                .a(getResources().getColor(R.color.common_primary_dark))
                .b((CharSequence) getResources().getString(R.string.company_phone))
                .c("#FF333333")
                .e(Color.WHITE)
                .a(true)
                .g(500)
                .a(Effectstype.SlideBottom)
                .c((CharSequence) "返回")
                .d((CharSequence) "拨号")
                .a(null, AboutActivity.this)
                .a(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                    }
                })
                .b(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                        SystemUtils.dialPhone(AboutActivity.this,getResources().getString(R.string.company_phone));
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_tel:
                SystemUtils.dialPhone(this,getResources().getString(R.string.company_phone));
                break;
            case R.id.id_phone:
                showCallDialog();
                break;
        }
    }
}
