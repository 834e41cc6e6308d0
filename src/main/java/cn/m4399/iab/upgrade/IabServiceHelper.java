/*
 * Binds to the billing service class inside "cn.m4399.securepayment" over AIDL, then runs
 * purchases and support checks through that binder. connect must finish, with onServiceConnected
 * setting billingService, before launchPurchase or isBillingSupported are used, since both call
 * billingService directly. launchPurchase registers a callback stub, validates the returned bundle
 * with SdkSecurity, passes the result on and then unregisters the stub. disconnect unbinds and
 * clears the shared service and connection fields.
 */
package cn.m4399.iab.upgrade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.m4399.iab.aidl.Im4399InAppBillingCallback;
import cn.m4399.iab.aidl.Im4399InAppBillingService;
import cn.m4399.recharge.utils.SdkSecurity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

public class IabServiceHelper {
    /**
     * Kept in a field so the callback can unregister itself by the same reference it was
     * registered with.
     */
    private Im4399InAppBillingCallback.Stub purchaseCallback;
    private Im4399InAppBillingService billingService;
    private ServiceConnection serviceConnection;
    private Context mContext;
    /**
     * Set by the connection callbacks; connect checks it to drop an earlier binding before binding
     * again.
     */
    private boolean connected;
    private final String serviceClassName = "cn.m4399.iab.IabService";

    public IabServiceHelper(Context context) {
        this.mContext = context;
    }

    private String getPackageName() {
        return this.mContext.getPackageName();
    }

    /**
     * Returns null for a null or empty id instead of looking up a resource.
     */
    private String getString(String id) {
        return !TextUtils.isEmpty(id) ?
                FtnnRes.RStringStr(id) :
                null;
    }

    public void launchPurchase(Activity activity, Bundle orderParams,
                               final IabCallbacks.Purchase callback) {
        FtnnLog.v("IabHelper", "Launch in-app billing flow.");
        // Invoked by the remote service when it reports an outcome. A bundle that fails
        // SdkSecurity validation becomes code 13 with a localized message; otherwise the remote
        // response_code and response_message pass through.
        purchaseCallback = new Im4399InAppBillingCallback.Stub() {
            @Override
            public void onCallback(Bundle orderInfo) throws RemoteException {
                FtnnLog.v("IabHelper", "Received purchasing result: " + orderInfo.toString());
                boolean valid = SdkSecurity.validateResult(orderInfo);
                IabResult result = valid ?
                        new IabResult(
                                orderInfo.getInt("response_code"),
                                orderInfo.getString("response_message")) :
                        new IabResult(
                                13,
                                getString("m4399_rec_iab_validate_error"));
                callback.onPurchaseResult(result);
                // Unregisters after the first result so the stub receives no further callbacks.
                if (billingService != null) {
                    billingService.unregisterCallback(purchaseCallback);
                }
            }
        };
        // A registration failure is reported as code 5, but execution still continues to the
        // purchase call below.
        try {
            billingService.registerCallback(purchaseCallback);
        } catch (RemoteException e) {
            callback.onPurchaseResult(new IabResult(
                    5,
                    getString("m4399_rec_iab_validate_error")));
        }

        try {
            FtnnLog.v("IabHelper", "The order parameters: " + orderParams);
            // Starts the remote "purchase" action with the caller's bundle; the outcome arrives
            // later through purchaseCallback.
            billingService.execute("purchase", orderParams);
        } catch (RemoteException e) {
            callback.onPurchaseResult(new IabResult(
                    3,
                    getString("m4399_rec_iab_remote_ipc_error")));
        }
    }

    /**
     * Reconnecting tears down any current binding first.
     */
    public void connect(final IabCallbacks.Connect listener) {
        if (connected) {
            FtnnLog.v("IabHelper", "IAB helper is already set up. Shutdown it!");
            disconnect(); // shutdown current connection.
        }

        // Success reaches the listener only when the binder arrives asynchronously, while failures
        // before binding are reported synchronously further down.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = Im4399InAppBillingService.Stub.asInterface(service);
                FtnnLog.v("IabHelper", "Im4399InAppBillingService connected...");
                if (listener != null) {
                    IabResult result = new IabResult(
                            0,
                            "Success to connect remote service");
                    listener.onConnectResult(result);
                }
                connected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
                connected = false;
                FtnnLog.v("IabHelper", "Im4399InAppBillingService disconnected...");
            }
        };

        // An explicit intent names the service class in the target package, and resolveService
        // confirms that it exists before any bind is attempted.
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("cn.m4399.securepayment", serviceClassName);
        boolean installed = mContext.getPackageManager().resolveService(serviceIntent, 0) != null;

        // Bind the in-app billing service.
        if (!installed) {
            listener.onConnectResult(new IabResult(
                    2,
                    getString("m4399_rec_iab_no_remote_service")
            ));
        } else {
            boolean success;
            try {
                // bindService can throw SecurityException when the caller may not bind, so that
                // case is treated as a failed bind with code 2.
                success = mContext.bindService(
                        serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE
                );
            } catch (SecurityException e) {
                e.printStackTrace();
                FtnnLog.e("%s", e.getMessage());
                success = false;
            }
            if (!success) {
                // Return error for failed connection.
                listener.onConnectResult(new IabResult(
                        2,
                        getString("m4399_rec_iab_bind_service_error")));
            }
        }
    }

    /**
     * Asks the remote service whether "purchase" supports the given types for this app's package.
     * Any nonzero response maps to code 2, and a RemoteException maps to code 6.
     */
    public IabResult isBillingSupported(String types) {
        IabResult result;
        try {
            int response = billingService.isSupported("purchase", getPackageName(), types);
            if (response != 0) {
                FtnnLog.v("IabHelper", "In-app billing is not supported " + types +
                        ": " + response);
                result = new IabResult(
                        2,
                        getString("m4399_rec_iab_support_error"));
            } else {
                result = new IabResult(
                        0,
                        "In-app billing support " + types);
            }
        } catch (RemoteException e) {
            FtnnLog.v("IabHelper", "Set up remote service error: " + e.getMessage());
            result = new IabResult(
                    6,
                    getString("m4399_rec_iab_remote_ipc_error"));
        }
        return result;
    }

    /**
     * Unbinds only while a service is held. serviceConnection is cleared either way, so the next
     * connect builds a fresh one.
     */
    public void disconnect() {
        if (billingService != null) {
            if (mContext != null && serviceConnection != null) {
                mContext.unbindService(serviceConnection);
            }
            billingService = null;
            FtnnLog.v("IabHelper", "Unbind the in-app billing service...");
        }
        serviceConnection = null;
    }
}
