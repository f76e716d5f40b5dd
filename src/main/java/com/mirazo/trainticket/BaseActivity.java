/*
 * Base screen that activities extend for a shared header bar, slide animations, Back-key handling
 * and request cleanup. The header setters look views up with findViewById, so subclasses call them
 * after setContentView. onResume and onPause report to the Umeng analytics agent, and onDestroy
 * cancels the queued network requests tagged with this screen's TAG.
 */
package com.mirazo.trainticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    public boolean isFirst = true;
    /**
     * When set, it sees every key press first; onKeyDown shows what happens when it declines one.
     */
    protected OnKeyDownListener mKeyDownListener = null;
    /**
     * A distinct object per instance; requests tagged with it are canceled when this activity is
     * destroyed.
     */
    public final Object TAG = new Object();

    public interface OnKeyDownListener {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // Must stay paired with the MobclickAgent.onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void setLeftButton(View.OnClickListener onClickListener) {
        // A null listener installs the default: finish with the backward slide.
        if (onClickListener == null) {
            findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    BaseActivity.this.finish();
                    // The transition override comes after finish so it applies to this screen
                    // closing.
                    BaseActivity.this.startBackAnimation();
                }
            });
        } else {
            findViewById(R.id.id_back).setOnClickListener(onClickListener);
        }
    }

    protected void setTilte(String title) {
        ((TextView) findViewById(R.id.id_title)).setText(title);
    }

    protected void setRightButton(int drawableId, View.OnClickListener onClickListener) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.id_right_image);
        // The drawable becomes the button's background, not its image source.
        imageButton.setBackgroundResource(drawableId);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(onClickListener);
    }

    protected TextView setRightButton(String text, View.OnClickListener onClickListener) {
        TextView textView = (TextView) findViewById(R.id.id_right_text);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(onClickListener);
        // Returned so callers can change the text or visibility later.
        return textView;
    }

    /**
     * A drawableId of 0 or below skips the image button, and an empty rightText skips the text
     * button. Both buttons can be shown, and they share one listener. The back button is always
     * reset to the default.
     */
    protected void setHeadBar(String title, String rightText, int drawableId, View.OnClickListener onClickListener) {
        setLeftButton(null);
        setTilte(title);
        if (drawableId > 0) {
            setRightButton(drawableId, onClickListener);
        }
        if (!TextUtils.isEmpty(rightText)) {
            setRightButton(rightText, onClickListener);
        }
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A set listener replaces the default Back handling: if it returns false, the key goes to
        // the platform's default rather than the finish-with-animation path below.
        if (this.mKeyDownListener != null) {
            if (this.mKeyDownListener.handleKeyDown(keyCode, event)) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            startBackAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startJumpAnimation() {
        // Both animation helpers must be called right after startActivity or finish, since
        // overridePendingTransition only affects the transition just requested.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void startBackAnimation() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * When finishSelf is true, this screen is also finished, so Back from login does not return
     * here. The animation runs last so it applies to this transition.
     */
    public void jumpLogin(boolean finishSelf) {
        startActivity(new Intent(this, LoginActivity.class));
        if (finishSelf) {
            finish();
        }
        startJumpAnimation();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Requests still pending from this screen are dropped, so their callbacks do not run after
        // it is gone.
        if (QmpApplication.getRequestQueue(this) != null) {
            QmpApplication.getRequestQueue(this).cancelAll(this.TAG);
        }
    }
}
