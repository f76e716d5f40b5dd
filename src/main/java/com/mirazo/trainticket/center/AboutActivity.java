/*
 * Shows the about screen with two tappable views that both use the company_phone string. The
 * id_tel view passes that string straight to SystemUtils.dialPhone. The id_phone view first opens
 * a slide-up dialog that shows the number and dials only from its second button.
 */
package com.mirazo.trainticket.center;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.SystemUtils;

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
     * passed to withDuration is the length in ms of the SlideBottom effect.
     */
    private void showCallDialog() {
        // The builder is held in a final local so both button listeners below can call dismiss on
        // it.
        final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(this);
        // The title, divider and dialog colours come from resources or constants; the message text
        // is the same company_phone string that both dial calls use.
        builder.withTitle("客服电话：")
                .withTitleColor(getResources().getColor(R.color.common_text_primary_dark))
                .withDividerColor(getResources().getColor(R.color.common_primary_dark))
                .withMessage(getResources().getString(R.string.company_phone))
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(Effectstype.SlideBottom)
                .withButton1Text("返回")
                .withButton2Text("拨号")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses first, then makes the same dial call that the id_tel view
                        // makes.
                        builder.dismiss();
                        SystemUtils.dialPhone(AboutActivity.this,getResources().getString(R.string.company_phone));
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        // Views other than id_tel and id_phone fall through with no action.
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
