/*
 * Carries a text value; its onSend does nothing, so sending keeps no count.
 */
package com.android.dazhihui.net;

public class StringRequest
  extends BaseRequest
{
  private String text;
  
  public String getText()
  {
    return this.text;
  }
  
  public void setText(String text){
	  this.text=text;
  }

  public void onSend()
  {
  }
}
