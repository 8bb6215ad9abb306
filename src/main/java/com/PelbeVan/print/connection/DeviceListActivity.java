/*
 * Shows the phone's already paired Bluetooth devices in a plain ListView and returns the tapped
 * one to the caller. The result Intent carries the device address and name under the two public
 * extra keys, with RESULT_OK, and the screen closes at once. Devices that are not paired never
 * appear, because only bonded devices are listed.
 */
package com.PelbeVan.print.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.PelbeVan.print.adapter.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择打印机: lists the paired devices; a tap returns the device's address and name as the result.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择打印机");
		// The bonded set is copied into a list so a tapped position can be mapped back to its
		// device by index.
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		ListView listView = new ListView(this);
		listView.setAdapter(new BluetoothDeviceAdapter(this, devices));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter and the click handler share this list, so positions always line up.
				BluetoothDevice device = devices.get(position);
				Intent data = new Intent();
				data.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
				// A paired device can report a null name, so the name extra may be missing when
				// read back.
				data.putExtra(EXTRA_DEVICE_NAME, device.getName());
				// The result is set before finish so the calling screen receives it with the
				// device data.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(listView);
	}
}
