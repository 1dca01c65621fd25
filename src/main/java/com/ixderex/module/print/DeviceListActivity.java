/*
 * Builds a list of the phone's paired Bluetooth devices and shows each one's name and address. The
 * addresses are kept in a separate list filled in the same order. Tapping a row returns the
 * matching address to the caller and closes the screen.
 */
package com.ixderex.module.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.BaseActivity;
import com.ixderex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices; tapping one returns RESULT_OK with its address under
 * EXTRA_DEVICE_ADDRESS, so the print screen can connect to that printer.
 */
public class DeviceListActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Filled in the same loop as names, so a row position in the list is also the index of its
     * address.
     */
    private final List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseTextView().setText("选择打印机");
        View view = getLayoutInflater().inflate(R.layout.activity_device_list,
                (ViewGroup) findViewById(R.id.baseFragment), false);
        ((ViewGroup) findViewById(R.id.baseFragment)).addView(view);

        List<String> names = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth the adapter is null, so the list stays empty and the
        // no-device text is shown.
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                // Each row shows the device name above its address.
                names.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ((TextView) view.findViewById(R.id.tvNoDevice))
                .setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);

        ListView lvDevices = (ListView) view.findViewById(R.id.lvDevices);
        lvDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Pressing Back sets no result, so the caller gets the default canceled result.
                setResult(Activity.RESULT_OK,
                        new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
                finish();
            }
        });
    }
}
