/* Stand-in for the Bluetooth play library's device picker: lists the paired devices; a tap keeps the device
   for Bluetooth.openClient() and returns RESULT_SELECTED_DRIVICE. */
package com.example.bluetoothdemo.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class DiviceListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> addresses = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (BluetoothDevice d : Bluetooth.getInstance().mBtAdapter.getBondedDevices()) {
            addresses.add(d.getAddress());
            names.add(d.getName() + "\n" + d.getAddress());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bluetooth.getInstance().mAddress = addresses.get(position);
                setResult(RequestResult.RESULT_SELECTED_DRIVICE);
                finish();
            }
        });
        setContentView(list);
    }
}
