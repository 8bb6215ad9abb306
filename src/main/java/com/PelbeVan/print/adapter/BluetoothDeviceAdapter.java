/*
 * Lists Bluetooth devices, showing a user-saved alias in place of the system device name when one
 * exists. Aliases are read once from PrintPreferences in the constructor, as a map keyed by
 * hardware address. Each getView call looks the row's device up in that map and fills name,
 * address and bond-state views.
 */
package com.PelbeVan.print.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseActivity;

import java.util.List;
import java.util.Map;

public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

	private List<BluetoothDevice> devices;
	protected LayoutInflater inflater;
	private Map<String, String> deviceNames;

	public BluetoothDeviceAdapter(Context context,
			List<BluetoothDevice> devices) {
		super(context, R.layout.device_item, devices);
		this.devices = devices;
		this.inflater = LayoutInflater.from(context);
		PrintPreferences preferences = new PrintPreferences(context);
		deviceNames = preferences.getPrinterAliases();
	}

	@Override
	public View getView(final int itemPosition, View convertView,
			ViewGroup parentView) {
		// Recycled rows are reused as they are, but no holder is cached, so the three views are
		// looked up again on every bind.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.my_device_item, parentView, false);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		TextView bondState = (TextView) convertView
				.findViewById(R.id.bondState);

		BluetoothDevice device = devices.get(itemPosition);
		// Aliases are keyed by hardware address, so a device without one yields null.
		// BaseActivity.anyBlank then decides whether to fall back to device.getName().
		String savedName = deviceNames.get(device.getAddress());

		if (BaseActivity.anyBlank(savedName)) {
			name.setText(device.getName());
		} else {
			name.setText(savedName);
		}
		address.setText(device.getAddress());
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			bondState.setText(""); 
		} else {
			bondState.setText(""); 
		}

		return convertView;
	}
}
