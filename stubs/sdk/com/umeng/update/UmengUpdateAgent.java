// Stand-in for the Umeng update SDK's UmengUpdateAgent (the SDK is no longer served by any
// registry). There is no update server here: a check answers "no update" unless a test has
// offered one with UmengUpdateAgent.offerUpdateForTest(new UpdateResponse(...)).
// A check answers on the main thread after the call returns, like the real network check. With
// auto popup on (the default) an offered update is shown in a dialog; with it off the listener
// gets the answer.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;

    private static boolean autoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UpdateResponse offered;

    /** Test hook: the update the next checks find (null: none). */
    public static void offerUpdateForTest(UpdateResponse response) {
        offered = response;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    /**
     * Same check as update() here, unlike the real forceUpdate, which also offers a version the
     * user chose to ignore.
     */
    public static void forceUpdate(Context context) {
        check(context);
    }

    private static void check(final Context context) {
        final UpdateResponse response = offered;
        final boolean popup = autoPopup;
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (popup) {
                    if (response != null) {
                        showUpdateDialog(context, response);
                    }
                } else if (listener != null) {
                    listener.onUpdateReturned(response != null ? STATUS_YES : STATUS_NO, response);
                }
            }
        });
    }

    private static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (response.path != null) {
                            // Opens the path in a viewer; the real agent downloads the package
                            // itself.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
