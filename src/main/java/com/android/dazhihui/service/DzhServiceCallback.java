/*
 * Binder callback with a single operation, onUpdate, which a remote party calls to notify this
 * side. A receiver extends Stub and implements onUpdate; when code 1 arrives, onTransact checks
 * the interface token, calls onUpdate and writes an empty success reply. A sender gets an instance
 * through asInterface, which returns the object itself when it lives in this process and otherwise
 * a Proxy that sends code 1 and rethrows any exception the receiver reported.
 */
package com.android.dazhihui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DzhServiceCallback extends android.os.IInterface {
    void onUpdate()
            throws RemoteException;

    abstract class Stub extends Binder implements DzhServiceCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface hand this object
            // straight back to callers in the same process, so they skip parceling.
            attachInterface(this, "com.android.dazhihui.service.IDzhServiceCallback");
        }

        public static DzhServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface("com.android.dazhihui.service.IDzhServiceCallback");
                return (iin != null) && ((iin instanceof DzhServiceCallback)) ? (DzhServiceCallback) iin : new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // INTERFACE_TRANSACTION: report the descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.dazhihui.service.IDzhServiceCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.android.dazhihui.service.IDzhServiceCallback");
                    // break leaves the switch so that code 1 falls through to the onUpdate call
                    // below; every other case returns before reaching it.
                    break;
            }
            onUpdate();
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DzhServiceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.dazhihui.service.IDzhServiceCallback");
                    // Flags 0 makes the call wait for the receiver's reply, so this onUpdate
                    // blocks until the remote onUpdate has finished or failed.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
