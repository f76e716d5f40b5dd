/*
 * Adapts Android's CountDownTimer to a callback interface, so a caller can react to each tick and
 * to the end without subclassing.
 */
package com.mirazo.utils.help;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that hands its ticks and its end to an ICountDown.
 */
public class CountDown extends CountDownTimer {

    public interface ICountDown {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private ICountDown listener;

    /**
     * The listener is called on every tick and at the end, so a null listener makes the first tick
     * throw.
     */
    public CountDown(long millisInFuture, long countDownInterval, ICountDown listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
