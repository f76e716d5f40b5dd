package com.mirazo.trainticket.help12306.biz;

import android.graphics.Bitmap;

public abstract interface onCheckCodeImageListener
{
  public abstract void onCheckCodeImage(Bitmap paramBitmap);

  public abstract void onHandError(String paramString);
}
