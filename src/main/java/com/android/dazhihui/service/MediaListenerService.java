/*
 * Lets one component drive a media player held by another across Binder: callers send playback
 * commands and read back playback status through one interface, whichever process the player lives
 * in. A client turns the IBinder it received into this interface with Stub.asInterface, which
 * returns the service object itself when it is local and a Proxy otherwise. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends them under a fixed transaction
 * code and reads back any exception and result. Stub.onTransact on the service side checks the
 * token, reads the arguments in the same order, calls the concrete method and writes the reply.
 * Codes and argument order on both sides must stay in step, or calls reach the wrong method or
 * read garbled values.
 */
package com.android.dazhihui.service;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract interface MediaListenerService extends android.os.IInterface
{
  /**
   * Base for the service side: a concrete subclass implements the abstract operations, and Binder
   * delivers incoming calls to onTransact, which unpacks them and dispatches to those operations.
   */
  public abstract static class Stub extends android.os.Binder
    implements MediaListenerService
  {
    /**
     * Client-side wrapper used when the binder belongs to another process; every method is a round
     * trip through the remote binder with flags 0, so the caller waits for the service's reply.
     */
    private static class Proxy
      implements MediaListenerService
    {
      /**
       * The binder given to asInterface; all transactions go to it, and asBinder returns it
       * unchanged.
       */
      private android.os.IBinder remote;
      Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }

      public android.os.IBinder asBinder()
      {
        return this.remote;
      }

      public int getDuration()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token lets enforceInterface in Stub.onTransact reject a Parcel meant for another
          // interface; it must be written first because it is read first.
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          // Code 9 is matched by case 9 in onTransact; changing it on one side alone would send
          // the call to another method or leave it unhandled.
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          // readException runs first because the service writes the no-exception marker before the
          // result; if the service reported an exception, it is rethrown here and no int is read.
          return reply.readInt();
        }
        finally
        {
          // Both Parcels come from Parcel.obtain and go back to the pool here even when transact
          // or readException throws, since neither is used after the call.
          reply.recycle();
          data.recycle();
        }
      }

      public int getPosition()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getPlaybackState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getAudioSessionId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getDataSource()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          // Can be null, because the service writes whatever getDataSource returned and a null
          // String crosses the Parcel as null.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isPlaying()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          // Booleans cross as ints: the service writes 1 or 0, and anything other than 0 is read
          // as true, so 1 gives true and 0 gives false.
          int value = reply.readInt();
          boolean playing = false;
          if (value != 0)
            playing = true;
          return playing;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void pause()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void play()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setArtwork(byte[] artwork)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          // Written as a length-prefixed array that case 15 rebuilds with createByteArray; a null
          // array arrives as null rather than as an empty one.
          data.writeByteArray(artwork);
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setMute(boolean mute)
        throws RemoteException
      {
        int value = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          // true sends 1 and false sends 0; case 6 turns the int back into a boolean with != 0.
          if (mute)
            value = 1;
          data.writeInt(value);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setPlaylist(List<String> playlist, int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          // The list goes before the index and case 2 reads them in that order; for the playlist
          // [a, b] with index 1, the service receives an equal list and 1.
          data.writeStringList(playlist);
          data.writeInt(index);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void seekTo(int position)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          // position travels as a plain int and reaches seekTo on the service side unchanged.
          data.writeInt(position);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void skip()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void stop()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void openFile(String path, String title)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.android.dazhihui.service.IMediaListenerService");
          data.writeString(path);
          data.writeString(title);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Registers this object under the descriptor so that queryLocalInterface in asInterface finds
     * it for callers in the same process.
     */
    public Stub()
    {
      attachInterface(this, "com.android.dazhihui.service.IMediaListenerService");
    }

    public static MediaListenerService asInterface(android.os.IBinder binder)
    {
      if (binder == null)
        return null;
      // A local binder returns the service object itself, so calls in the same process skip
      // parceling. Any other binder gets wrapped in Proxy.
      IInterface iin = binder.queryLocalInterface("com.android.dazhihui.service.IMediaListenerService");
      if ((iin != null) && ((iin instanceof MediaListenerService)))
        return (MediaListenerService)iin;
      return new Proxy(binder);
    }

    public android.os.IBinder asBinder()
    {
      return this;
    }

    /**
     * Transaction codes: openFile 1, setPlaylist 2, play 3, pause 4, stop 5, setMute 6, skip 7,
     * isPlaying 8, getDuration 9, getPosition 10, seekTo 11, getDataSource 12, getAudioSessionId
     * 13, getPlaybackState 14, setArtwork 15. Each case checks the token, reads the arguments,
     * calls the method, then writes the no-exception marker followed by any result; returning true
     * tells Binder the code was handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        // Read in the same order openFile wrote them. Swapping the order on one side only swaps
        // path and title.
        String path = data.readString();
        String title = data.readString();
        openFile(path, title);
        reply.writeNoException();
        return true;
      }
      case 2:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        // createStringArrayList builds a fresh list from the Parcel, or null when Proxy wrote a
        // null list.
        List<String> playlist = data.createStringArrayList();
        int index = data.readInt();
        setPlaylist(playlist, index);
        reply.writeNoException();
        return true;
      }
      case 3:
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        play();
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        pause();
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        stop();
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        // Any nonzero int means true, matching Proxy.setMute, which writes 1 for true and 0 for
        // false.
        setMute(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 7:
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        skip();
        reply.writeNoException();
        return true;
      case 8:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        boolean playing = isPlaying();
        reply.writeNoException();
        // The result follows writeNoException because Proxy.isPlaying calls readException before
        // readInt; true goes out as 1 and false as 0.
        reply.writeInt(playing ? 1 : 0);
        return true;
      }
      case 9:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        int duration = getDuration();
        reply.writeNoException();
        reply.writeInt(duration);
        return true;
      }
      case 10:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        int position = getPosition();
        reply.writeNoException();
        reply.writeInt(position);
        return true;
      }
      case 11:
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        seekTo(data.readInt());
        reply.writeNoException();
        return true;
      case 12:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        String dataSource = getDataSource();
        reply.writeNoException();
        // As with the int results, the marker precedes the value so that Proxy.getDataSource can
        // check for an exception before reading the string.
        reply.writeString(dataSource);
        return true;
      }
      case 13:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        int audioSessionId = getAudioSessionId();
        reply.writeNoException();
        reply.writeInt(audioSessionId);
        return true;
      }
      case 14:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        int playbackState = getPlaybackState();
        reply.writeNoException();
        reply.writeInt(playbackState);
        return true;
      }
      case 15:
      {
        data.enforceInterface("com.android.dazhihui.service.IMediaListenerService");
        // Rebuilds the array that Proxy.setArtwork wrote with writeByteArray before handing it to
        // setArtwork.
        byte[] artwork = data.createByteArray();
        setArtwork(artwork);
        reply.writeNoException();
        return true;
      }
      // INTERFACE_TRANSACTION: report the descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.android.dazhihui.service.IMediaListenerService");
        return true;
      default:
        // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for the rest.
        return super.onTransact(code, data, reply, flags);
      }
    }
  }

  /**
   * Every operation may throw RemoteException, which transact raises when the call to another
   * process fails, for instance when that process has died.
   */
  public abstract int getDuration()
    throws RemoteException;

  public abstract int getPosition()
    throws RemoteException;

  public abstract int getPlaybackState()
    throws RemoteException;

  public abstract int getAudioSessionId()
    throws RemoteException;

  public abstract String getDataSource()
    throws RemoteException;

  public abstract boolean isPlaying()
    throws RemoteException;

  public abstract void pause()
    throws RemoteException;

  public abstract void play()
    throws RemoteException;

  public abstract void setArtwork(byte[] artwork)
    throws RemoteException;

  public abstract void setMute(boolean mute)
    throws RemoteException;

  public abstract void setPlaylist(List<String> playlist, int index)
    throws RemoteException;

  public abstract void seekTo(int position)
    throws RemoteException;

  public abstract void skip()
    throws RemoteException;

  public abstract void stop()
    throws RemoteException;

  /**
   * path and title are both Strings and reach the service in this order; see case 1.
   */
  public abstract void openFile(String path, String title)
    throws RemoteException;
}
