/* Stand-in for the Bluetooth play library: the request and result codes of its device picker. */
package com.example.bluetoothdemo.common;

public class RequestResult {
    public static final int REQUEST_MAIN = 2;
    public static final int RESULT_SELECTED_DRIVICE = 2;
}
