/*
 * Declares a Binder interface with no calls of its own, plus a Stub that registers itself under
 * DESCRIPTOR. asInterface uses that registration to return the local object when the binder lives
 * in this process; otherwise it wraps the binder in an object whose only behaviour is returning
 * it.
 */
package app.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of a download's listener, passed with a download request to the download service
 * (DownloadService.startDownload).
 */
public interface DownloadCallback extends IInterface {

    public static abstract class DownloadCallbackStub extends Binder implements DownloadCallback {
        public static final String DESCRIPTOR = "com.example.utils.downloader.IDownloadCallback";

        public DownloadCallbackStub() {
            // Without this registration queryLocalInterface would never find the stub, and every
            // caller would get a wrapper instead of the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; the object itself within this process; else a proxy over the binder. */
        public static DownloadCallback asInterface(final IBinder binder) {
            if (binder == null) return null;
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof DownloadCallback) {
                return (DownloadCallback) iface;
            }
            return new DownloadCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
