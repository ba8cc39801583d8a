/*
 * Holds the received bytes as they came; the no-argument constructor leaves them null.
 */
package com.android.dazhihui.net;

public class RawResponse
  implements Response2
{
  private byte[] bytes;
  
  public RawResponse(){}

  public RawResponse(byte[] bytes)
  {
    this.bytes = bytes;
  }

  public byte[] getBytes()
  {
    return this.bytes;
  }
}
