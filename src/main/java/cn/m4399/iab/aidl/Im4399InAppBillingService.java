/*
 * Defines the Binder contract a client uses to talk to the in-app billing service: register or
 * unregister a callback, ask whether an operation is supported for a package and product, and
 * execute an operation with a Bundle of data. Stub.asInterface gives a caller either the local
 * Stub or a Proxy. Each Proxy method writes the interface token and its arguments into a Parcel in
 * a fixed order and sends one of four transaction codes. onTransact reads them back in the same
 * order and calls the concrete method. execute has no return value, so the only return path this
 * contract offers for its outcome is onCallback on a registered Im4399InAppBillingCallback.
 */
package cn.m4399.iab.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * The 4399 in app billing service aidl.
 */
public interface Im4399InAppBillingService extends IInterface {

    /**
     * Register the specified callback.
     * 
     * @param cb
     *            the callback to register.
     */
    public void registerCallback(Im4399InAppBillingCallback cb) throws android.os.RemoteException;

    /**
     * unregister a callback use the specified callback.
     * 
     * @param cb
     *            the callback to unregister.
     */
    public void unregisterCallback(Im4399InAppBillingCallback cb)
            throws android.os.RemoteException;

    /**
     * Query whether the given operation is supported.
     * 
     * @param operate
     *            the operate of check.
     * @param packageName
     *            the package name.
     * @return the result code returned by the service.
     */
    public int isSupported(String operate, String packageName, String productId)
            throws android.os.RemoteException;

    /**
     * Execute an operation.
     * 
     * @param operate
     *            the operation to execute.
     * @param data
     *            the data of the operation.
     */
    public void execute(String operate, Bundle data) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            Im4399InAppBillingService {
        private static class Proxy implements Im4399InAppBillingService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public int isSupported(String operate, String packageName, String productId)
                    throws android.os.RemoteException {
                Parcel data = android.os.Parcel.obtain();
                Parcel reply = android.os.Parcel.obtain();
                int result = 0;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Strings go in the order operate, packageName, productId, and onTransact
                    // reads them in exactly this order; reordering either side would hand the
                    // service mismatched arguments.
                    data.writeString(operate);
                    data.writeString(packageName);
                    data.writeString(productId);

                    remote.transact(Stub.TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();

                    // The result int follows the no-exception marker, matching writeNoException
                    // then writeInt in the isSupported case of onTransact.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public void registerCallback(Im4399InAppBillingCallback cb)
                    throws android.os.RemoteException {
                Parcel data = android.os.Parcel.obtain();
                Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Only the callback's binder travels. A null callback is sent as a null
                    // binder, which asInterface on the receiving side turns back into null.
                    data.writeStrongBinder((cb != null ? cb.asBinder() : null));

                    remote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(Im4399InAppBillingCallback cb)
                    throws android.os.RemoteException {
                Parcel data = android.os.Parcel.obtain();
                Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Uses the same encoding as registerCallback, so the service receives the
                    // binder of the callback being removed, or null.
                    data.writeStrongBinder((cb != null ? cb.asBinder() : null));

                    remote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void execute(String operate, Bundle data) throws android.os.RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(operate);

                    // Uses the same 1/0 presence flag before the Bundle as the callback interface;
                    // the execute case in onTransact reads it the same way.
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    remote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "cn.m4399.iab.aidl.Im4399InAppBillingService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and are numbered by position. Proxy and onTransact
         * share these constants, so a remote peer using a different numbering would dispatch to
         * the wrong method.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_execute = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Cast an IBinder object into an Im4399InAppBillingService interface,
         * generating a proxy if needed.
         */
        public static Im4399InAppBillingService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local Stub is returned directly; otherwise a Proxy is built, so the caller always
            // gets the same interface type.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof Im4399InAppBillingService))) {
                return ((Im4399InAppBillingService) iin);
            }
            return new Proxy(obj);
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {

            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isSupported: {
                // Each case first checks the interface token, then reads arguments in the order
                // the Proxy wrote them.
                data.enforceInterface(DESCRIPTOR);

                String operate = data.readString();
                String packageName = data.readString();
                String productId = data.readString();

                int result = this.isSupported(operate, packageName, productId);

                reply.writeNoException();
                // Written after the no-exception marker so that the Proxy's readException followed
                // by readInt line up.
                reply.writeInt(result);

                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);

                Im4399InAppBillingCallback cb = null;
                // Wraps the incoming binder as a callback: a Proxy if it lives in another process,
                // the object itself if it is local, or null if none was sent.
                cb = Im4399InAppBillingCallback.Stub.asInterface(data.readStrongBinder());

                this.registerCallback(cb);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);

                Im4399InAppBillingCallback cb = null;
                cb = Im4399InAppBillingCallback.Stub.asInterface(data.readStrongBinder());

                this.unregisterCallback(cb);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_execute: {
                data.enforceInterface(DESCRIPTOR);

                String operate = data.readString();
                Bundle operationData;
                if (0 != data.readInt()) {
                    operationData = Bundle.CREATOR.createFromParcel(data);
                } else {
                    operationData = null;
                }

                this.execute(operate, operationData);
                reply.writeNoException();
                return true;
            }
            }

            // Codes not handled above, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
