/*
 * Carries a result Bundle across a Binder boundary to a client. A sender gets a Proxy for a remote
 * IBinder through Stub.asInterface and calls onCallback. The Proxy writes the interface token, a
 * presence flag and the bundle into a Parcel and sends it as TRANSACTION_onCallback. The receiving
 * Stub's onTransact reads the same layout back and calls the concrete onCallback. Both sides must
 * agree on DESCRIPTOR and the transaction code.
 */
package cn.m4399.iab.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Callback interface for the in-app billing service.
 */
public interface Im4399InAppBillingCallback extends IInterface {

    /**
     * Receives a result bundle.
     * 
     * @param cb
     *            the data to receive.
     */
    public void onCallback(Bundle cb) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements
            Im4399InAppBillingCallback {
        private static class Proxy implements Im4399InAppBillingCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public void onCallback(Bundle cb) throws android.os.RemoteException {
                Parcel data = android.os.Parcel.obtain();
                Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // A leading int of 1 or 0 marks whether a Bundle follows, so a null bundle
                    // survives the trip; onTransact reads this flag before deciding whether to
                    // unparcel.
                    if (cb != null) {
                        data.writeInt(1);
                        cb.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(Stub.TRANSACTION_onCallback, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply; on success
                    // the reply holds only the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "cn.m4399.iab.aidl.Im4399InAppBillingCallback";

        static final int TRANSACTION_onCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Cast an IBinder object into an Im4399InAppBillingCallback interface,
         * generating a proxy if needed.
         */
        public static Im4399InAppBillingCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling; across processes it returns null and a Proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof Im4399InAppBillingCallback))) {
                return ((Im4399InAppBillingCallback) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onCallback: {
                // Rejects the call if the caller's interface token differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);

                Bundle cb;
                if (0 != data.readInt()) {
                    cb = Bundle.CREATOR.createFromParcel(data);
                } else {
                    cb = null;
                }

                this.onCallback(cb);
                reply.writeNoException();
                return true;
            }
            }

            return super.onTransact(code, data, reply, flags);
        }
    }
}
