/*
 * Carries download-progress events over Binder, from a sender holding an IProgressCallback to a
 * receiver that subclasses Stub. Stub.asInterface returns the local Stub when the binder lives in
 * the same process, and otherwise a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and sends it as a one-way transaction with codes 1 to 5. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments in the order they were
 * written, and calls the matching abstract method. A process-wide default implementation, set once
 * through setDefaultImpl, gets the call instead when transact returns false.
 */
package com.ik.flightherolib.loadservices;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressCallback extends IInterface {
    void onConfigParsed(boolean z) throws RemoteException;

    void onDownloadComplete(boolean z) throws RemoteException;

    void onProgress(long j, long j2) throws RemoteException;

    void onServicePause() throws RemoteException;

    void onStartDownload(boolean z) throws RemoteException;

    @SuppressWarnings("NullableProblems")
    public static abstract class Stub extends Binder implements IProgressCallback {
        /**
         * Interface token written first in every Parcel and checked by enforceInterface on
         * receipt, so the sender and receiver must use the same string or the receiver throws.
         */
        private static final String DESCRIPTOR = "com.ik.flightherolib.loadservices.IProgressCallback";

        public static class Proxy implements IProgressCallback {
            /**
             * Static fallback shared by every Proxy; only Stub.setDefaultImpl assigns it, and it
             * does so at most once with a non-null value.
             */
            public static IProgressCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onProgress(long filesCurrentSize, long filesTotalSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The two longs must go in the order that onTransact case 1 reads them: the
                    // current size first, then the total.
                    _data.writeLong(filesCurrentSize);
                    _data.writeLong(filesTotalSize);
                    // Flag 1 is FLAG_ONEWAY, so no reply Parcel is used and the caller does not
                    // wait for the receiver; only when transact returns false and a default is set
                    // is the call repeated on that local default.
                    if (this.mRemote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onProgress(filesCurrentSize, filesTotalSize);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadComplete(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans travel as ints, 1 for true and 0 for false; the receiver treats any
                    // non-zero value as true.
                    _data.writeInt(success ? 1 : 0);
                    if (this.mRemote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onDownloadComplete(success);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onServicePause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(3, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onServicePause();
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onConfigParsed(boolean parsed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(parsed ? 1 : 0);
                    if (this.mRemote.transact(4, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onConfigParsed(parsed);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStartDownload(boolean haveFilesToDownload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(haveFilesToDownload ? 1 : 0);
                    if (this.mRemote.transact(5, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onStartDownload(haveFilesToDownload);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object directly when it lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the object itself when it is local and implements this
         * interface, and otherwise a new Proxy wrapping the binder.
         */
        public static IProgressCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IProgressCallback)) {
                return new Proxy(obj);
            }
            return (IProgressCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean z = false;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readLong is the current
                    // size and the second is the total, matching Proxy.onProgress.
                    onProgress(data.readLong(), data.readLong());
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadComplete(data.readInt() != 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onServicePause();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    onConfigParsed(data.readInt() != 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        z = true;
                    }
                    onStartDownload(z);
                    return true;
                // Framework descriptor query, answered by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder.onTransact, which handles the
                    // framework's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IProgressCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Refuses with false when a default is already set or impl is null, so only the first
         * non-null call succeeds.
         */
        public static boolean setDefaultImpl(IProgressCallback impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }
    }

    /**
     * No-op implementation; asBinder returns null, so it is not backed by any binder object.
     */
    public static class Default implements IProgressCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onProgress(long filesCurrentSize, long filesTotalSize) throws RemoteException {
        }

        @Override
        public void onDownloadComplete(boolean fail) throws RemoteException {
        }

        @Override
        public void onServicePause() throws RemoteException {
        }

        @Override
        public void onConfigParsed(boolean firstTime) throws RemoteException {
        }

        @Override
        public void onStartDownload(boolean haveFilesToDownload) throws RemoteException {
        }
    }
}
