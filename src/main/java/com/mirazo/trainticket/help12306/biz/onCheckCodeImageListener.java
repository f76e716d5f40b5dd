/*
 * Receives a check-code image as a Bitmap, or an error message string.
 */
package com.mirazo.trainticket.help12306.biz;

import android.graphics.Bitmap;

public abstract interface onCheckCodeImageListener
{
  public abstract void onCheckCodeImage(Bitmap bitmap);

  public abstract void onHandError(String message);
}
