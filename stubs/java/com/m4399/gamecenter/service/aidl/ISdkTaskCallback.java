/*
 * Stand-in for the game-center app's (com.m4399.gamecenter) AIDL callback ISdkTaskCallback, through
 * which that app hands the device udid to the SDK. Written in the shape AIDL generates, with the
 * member UdidTask implements; the real descriptor and transaction order can't be checked here.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISdkTaskCallback extends IInterface {

    void onGetUdid(String udid) throws RemoteException;

    abstract class Stub extends Binder implements ISdkTaskCallback {
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ISdkTaskCallback";
        static final int TRANSACTION_onGetUdid = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onGetUdid) {
                data.enforceInterface(DESCRIPTOR);
                onGetUdid(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
