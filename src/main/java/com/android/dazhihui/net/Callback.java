/*
 * Holds a deferred action bound to the listener it was created with; BaseRequest.runCallback calls
 * execute when a callback has been set.
 */
package com.android.dazhihui.net;

public abstract class Callback
{
  protected RequestListener listener;
  
  public abstract void execute();

  public Callback(RequestListener listener) {
    this.listener = listener;
  }

  public RequestListener getListener() {
    return this.listener;
  }
}
