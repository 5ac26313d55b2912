/*
 * Defines a Binder IPC contract for starting, cancelling and querying downloads, with the parcel
 * marshalling written out by hand. A client calls DownloadServiceStub.asInterface on a binder.
 * Inside the same process it gets the service object itself; otherwise it gets a proxy that writes
 * the interface token and arguments into a Parcel and sends them under a numbered transaction. The
 * stub's onTransact reads them back in the same order and calls the real implementation. When a
 * remote transact returns false, the proxy passes the call to a process-wide default
 * implementation if one was registered.
 */
package app.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.example.utils.downloader.DownloadInfos;

public interface DownloadService extends IInterface {

    /**
     * No-op implementation: its calls do nothing, isDownloaded answers false, and asBinder returns
     * null, so it has no binder to send across processes.
     */
    public static class DownloadServiceDefault implements DownloadService {

        @Override
        public void startDownload(DownloadInfos downloadInfos, DownloadCallback callback) throws RemoteException {
        }

        @Override
        public void cancelDownload(String packageName) throws RemoteException {
        }

        @Override
        public boolean isDownloaded(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class DownloadServiceStub extends Binder implements DownloadService {
        /**
         * Must match on both sides: the proxy writes it as the interface token, and
         * enforceInterface in onTransact checks it.
         */
        public static final String DESCRIPTOR = "com.example.utils.downloader.IDownloadService";
        public static final int TRANSACTION_CANCEL = 3;
        public static final int TRANSACTION_IS_DOWNLOADED = 2;
        /**
         * These codes are part of the wire contract, so the proxy and onTransact must use the same
         * number for each method.
         */
        public static final int TRANSACTION_START = 1;

        public DownloadServiceStub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface in
            // asInterface return it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when the binder lives in this
         * process and implements the interface; otherwise it creates a new proxy on each call.
         */
        public static DownloadService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof DownloadService) {
                return (DownloadService) iface;
            }
            return new DownloadServiceProxy(binder);
        }

        public static DownloadService getDefaultImpl() {
            return DownloadServiceProxy.sDefaultImpl;
        }

        /**
         * Accepts only the first non-null service; a later call or a null argument returns false
         * and leaves the current default unchanged.
         */
        public static boolean setDefaultImpl(DownloadService service) {
            if (DownloadServiceProxy.sDefaultImpl == null && service != null) {
                DownloadServiceProxy.sDefaultImpl = service;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The one code outside the switch is answered by writing the descriptor into the
            // reply, and unknown codes go to Binder's own handling.
            if (code != 1598968902) {
                switch (code) {
                    case TRANSACTION_START /* 1 */:
                        data.enforceInterface(DESCRIPTOR);
                        // The read order mirrors the proxy: a 0/1 marker, the DownloadInfos body
                        // only when the marker is non-zero, then the callback binder, which may
                        // arrive as null.
                        startDownload(
                            data.readInt() != 0 ? DownloadInfos.CREATOR.createFromParcel(data) : null,
                            DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder())
                        );
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_IS_DOWNLOADED /* 2 */:
                        data.enforceInterface(DESCRIPTOR);
                        boolean downloaded = isDownloaded(data.readString());
                        reply.writeNoException();
                        // The boolean travels as an int, 1 for true and 0 for false, and the proxy
                        // reads any non-zero value as true.
                        reply.writeInt(downloaded ? 1 : 0);
                        return true;
                    case TRANSACTION_CANCEL /* 3 */:
                        data.enforceInterface(DESCRIPTOR);
                        cancelDownload(data.readString());
                        reply.writeNoException();
                        return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static class DownloadServiceProxy implements DownloadService {
            /**
             * Shared by every proxy and read through the stub's getDefaultImpl; it is set only by
             * setDefaultImpl.
             */
            public static DownloadService sDefaultImpl;
            public IBinder remote;

            public DownloadServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DownloadServiceStub.DESCRIPTOR;
            }

            @Override
            public boolean isDownloaded(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    data.writeString(packageName);
                    // When transact returns false and a default is set, the call goes to that
                    // default and the reply is not read. Otherwise readException rethrows any
                    // exception the service reported before the int is read.
                    if (!this.remote.transact(DownloadServiceStub.TRANSACTION_IS_DOWNLOADED, data, reply, 0) && 
                        DownloadServiceStub.getDefaultImpl() != null) {
                        return DownloadServiceStub.getDefaultImpl().isDownloaded(packageName);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startDownload(DownloadInfos infos, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    // Writes 1 and then the parcelable for a non-null infos, or only 0 for null,
                    // matching the marker that onTransact reads.
                    if (infos != null) {
                        data.writeInt(1);
                        infos.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the stub turns back into a
                    // null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(DownloadServiceStub.TRANSACTION_START, data, reply, 0) && 
                        DownloadServiceStub.getDefaultImpl() != null) {
                        DownloadServiceStub.getDefaultImpl().startDownload(infos, callback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelDownload(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (!this.remote.transact(DownloadServiceStub.TRANSACTION_CANCEL, data, reply, 0) && 
                        DownloadServiceStub.getDefaultImpl() != null) {
                        DownloadServiceStub.getDefaultImpl().cancelDownload(packageName);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean isDownloaded(String str) throws RemoteException;

    void startDownload(DownloadInfos infos, DownloadCallback callback) throws RemoteException;

    void cancelDownload(String str) throws RemoteException;
}
