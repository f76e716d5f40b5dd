/*
 * Builds a one-button tip dialog whose title and message come from text or from resource ids.
 * Every entry point ends in showDialogWithEffect, and the two shorthand methods use the
 * slide-from-bottom effect.
 */
package com.mirazo.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * Tip dialogs with a title, a message and one "确定" button that closes them.
 */
public class DialogUtils {

    public static void showDialog(Context context, String title, String msg) {
        showDialogWithEffect(context, title, msg, Effectstype.SlideBottom);
    }

    public static void showTipDialog(Context context, int titleRes, int msgRes) {
        showDialogByResWithEffect(context, titleRes, msgRes, Effectstype.SlideBottom);
    }

    /**
     * The ids are resolved with context.getString, so both must name string resources.
     */
    public static void showDialogByResWithEffect(Context context, int titleRes, int msgRes, Effectstype effect) {
        showDialogWithEffect(context, context.getString(titleRes), context.getString(msgRes), effect);
    }

    public static void showDialogWithEffect(Context context, String title, String msg, Effectstype effect) {
        // The builder is final so that the anonymous click listener can reach it and dismiss the
        // dialog it belongs to.
        final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(context);
        // Dark grey text on a white dialog with a 500 ms animation. Both tapping outside and
        // pressing the button close it.
        builder.withTitle(title)
                .withTitleColor("#FF333333")
                .withMessage(msg)
                .withMessageColor("#FF333333")
                .withDialogColor(Color.WHITE)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(effect)
                .withButton1Text("确定")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                })
                .show();
    }
}
