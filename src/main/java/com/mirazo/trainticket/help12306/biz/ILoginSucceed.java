/*
 * Single callback invoked once a login has succeeded.
 */
package com.mirazo.trainticket.help12306.biz;

public abstract interface ILoginSucceed
{
  public abstract void loginSucceed();
}
