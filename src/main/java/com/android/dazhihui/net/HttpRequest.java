/*
 * Extends StringRequest with an HTTP entity and a header map; getHeaders returns the live map, so
 * callers add headers by changing it.
 */
package com.android.dazhihui.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class HttpRequest
  extends StringRequest
{
  private HttpEntity entity;
  protected Map<String, String> headers = new HashMap();

  public HttpEntity getEntity()
  {
    return this.entity;
  }

  public Map<String, String> getHeaders()
  {
    return this.headers;
  }
}
