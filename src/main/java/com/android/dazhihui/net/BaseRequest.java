/*
 * Runs network requests whose outcome arrives as messages on a main-thread Handler: code 2
 * delivers a response, 1 an exception and 0 a timeout. Each outcome is forwarded to a
 * RequestListener that is held only weakly. A timeout or an exception ends the request: it sets
 * finished, clears the other pending codes and removes the request from the NetworkManager. A
 * response leaves the request open, so several responses can arrive. Subclasses supply onSend,
 * which runs on each send, and may override onStart and isServerError.
 */
package com.android.dazhihui.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;

public abstract class BaseRequest
  implements Request2
{
  private Object data;
  private boolean finished;
  protected Handler handler;
  protected WeakReference<RequestListener> listener;
  protected MarketType marketType = MarketType.MARKET;
  private MessageListener messageListener;
  private long timeout = 0L;
  private Object userData;
  protected boolean started;
  private Callback callback = null;
  protected long lastSendTime = 0L;
  
  public BaseRequest(){
	  super();
	  Looper parentLoop = Looper.getMainLooper();
	  // The Handler is bound to the main looper, so listener callbacks run on the UI thread
	  // whatever thread posts the message.
	  this.handler = new Handler(parentLoop)
	  {
	    public void handleMessage(Message message)
	    {
	      super.handleMessage(message);
	      // Once the request is finished, or after the listener has been collected, messages reach
	      // no listener but still go to messageListener below.
	      if (!finished) {
	        if ((listener != null) && (listener.get() != null)) {
	          switch (message.what)
	          {
	          default: 
	            break;
	          case 1: 
	            // Clearing codes 0 and 2 stops a queued timeout or response from firing after this
	            // exception has ended the request.
	            removeMessages(0);
	            removeMessages(2);
	            isServerError(message.what, message.obj);
	            listener.get().netException(BaseRequest.this, (Exception)message.obj);
	            finished = true;
	            NetworkManager.getInstance().removeRequest(BaseRequest.this);
	            break;
	          case 0: 
	            removeMessages(1);
	            removeMessages(2);
	            isServerError(message.what, message.obj);
	            listener.get().handleTimeout(BaseRequest.this);
	            finished = true;
	            NetworkManager.getInstance().onRequestTimeout(BaseRequest.this);
	            NetworkManager.getInstance().removeRequest(BaseRequest.this);
	            break;
	          case 2: 
	            removeMessages(1);
	            removeMessages(0);
	            // When a subclass flags the message as a server error, the listener gets
	            // netException with a generic exception instead of handleResponse; finished stays
	            // false in both cases.
	            boolean serverError = isServerError(message.what, message.obj);
	            if (serverError)
	            {
	              listener.get().netException(BaseRequest.this, new Exception("Server Exception"));
	            }
	            else 
	            {
	              try
	              {
	                listener.get().handleResponse(BaseRequest.this, (Response2)message.obj);
	              }
	              catch (Exception exception)
	              {
	                // If the listener throws while handling a response, the exception is logged
	                // and the message listener below is still notified.
	                Functions.logException(exception);
	              }
	            }
	          
	          }
	        }
	      }
	      if(messageListener != null ){
	    	  messageListener.onMessage(message.what);
	      }
	    }
	  };
  }

  
  public void cancelMessages(int what)
  {
    this.handler.removeMessages(what);
  }

  public Callback getCallback()
  {
    return this.callback;
  }

  public Object getData()
  {
    return this.data;
  }

  public MarketType getMarketType()
  {
    return this.marketType;
  }

  public void setTimeout(long timeout)
  {
    this.timeout = timeout;
  }

  public long getTimeout()
  {
    // Zero or a negative value means no timeout was set, so the manager's default applies.
    if (this.timeout <= 0L) {
      return NetworkManager.getDefaultTimeout();
    }
    return this.timeout;
  }

  public long getLastSendTime()
  {
    return this.lastSendTime;
  }

  public Object getUserData()
  {
    return this.userData;
  }

  public boolean isStarted()
  {
    return this.started;
  }

  protected boolean isServerError(int what, Object obj)
  {
    return false;
  }

  protected void onStart()
  {
  }

  public abstract void onSend();

  public void runCallback()
  {
    if (this.callback != null) {
      this.callback.execute();
    }
  }

  public void send(Message message)
  {
    // onSend runs before the message is queued, so subclass bookkeeping is already updated when
    // the handler sees the message.
    onSend();
    this.handler.sendMessage(message);
  }

  public boolean sendDelayed(Message message, long delayMillis)
  {
    this.lastSendTime = System.currentTimeMillis();
    // Dropping queued messages with the same code keeps only one pending, so rescheduling a
    // timeout replaces the old one instead of adding a second.
    this.handler.removeMessages(message.what);
    return this.handler.sendMessageDelayed(message, delayMillis);
  }

  public void setCallback(Callback callback)
  {
    this.callback = callback;
  }

  public void setData(Object data)
  {
    this.data = data;
  }

  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }

  public void setListener(RequestListener requestListener)
  {
    // The listener is held weakly so that a pending request does not keep it alive.
    this.listener = new WeakReference(requestListener);
  }

  public void setMarketType(MarketType marketType)
  {
    this.marketType = marketType;
  }

  public void setMessageListener(MessageListener messageListener)
  {
    this.messageListener = messageListener;
  }

  public void setStarted(boolean started)
  {
    this.started = started;
    // The onStart hook runs only when the request becomes started, not when the flag is cleared.
    if (started) {
      onStart();
    }
  }

  public void setUserData(Object userData)
  {
    this.userData = userData;
  }

  public void unregister()
  {
    NetworkManager.getInstance().removeRequest(this);
  }

  public static abstract interface MessageListener
  {
    public abstract void onMessage(int what);
  }

  public static enum MarketType
  {
    /**
     * Chooses which session id PacketRequest.encode writes for this request.
     */
    MARKET,  SZMARKET,  DELEGATE;
    
    private MarketType() {}
  }
}
