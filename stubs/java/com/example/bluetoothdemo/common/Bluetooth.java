/* Stand-in for the Bluetooth play library (a device link, not rebuilt here): one RFCOMM link over Android's
   BluetoothAdapter. A connection is reported to the game by BLHelper.connectSuccess(), each line received by
   BLHelper.receiveData(line). */
package com.example.bluetoothdemo.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.JalroNex.Common.BLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class Bluetooth {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static Bluetooth instance;
    public Activity mActivity;
    public BluetoothAdapter mBtAdapter;
    /** The device picked in DiviceListActivity, for openClient(). */
    public String mAddress;
    private BluetoothServerSocket mServer;
    private BluetoothSocket mSocket;

    public static Bluetooth getInstance() {
        if (instance == null) {
            instance = new Bluetooth();
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void openServer() {
        new Thread() {
            public void run() {
                try {
                    mServer = mBtAdapter.listenUsingRfcommWithServiceRecord("game", SPP);
                    connected(mServer.accept());
                } catch (IOException e) {
                    Log.w("Bluetooth", "server: " + e);
                }
            }
        }.start();
    }

    public void openClient() {
        new Thread() {
            public void run() {
                try {
                    BluetoothSocket socket = mBtAdapter.getRemoteDevice(mAddress).createRfcommSocketToServiceRecord(SPP);
                    socket.connect();
                    connected(socket);
                } catch (IOException e) {
                    Log.w("Bluetooth", "client: " + e);
                }
            }
        }.start();
    }

    private void connected(BluetoothSocket socket) throws IOException {
        mSocket = socket;
        BLHelper.connectSuccess();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            BLHelper.receiveData(line);
        }
    }

    public void sendMessage(String msg) {
        try {
            mSocket.getOutputStream().write((msg + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            Log.w("Bluetooth", "send: " + e);
        }
    }

    public void close() {
        try {
            if (mServer != null) {
                mServer.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.w("Bluetooth", "close: " + e);
        }
        mServer = null;
        mSocket = null;
    }
}
