/*
 * Shows a Bluetooth device picker. onCreate fills the list with the bonded devices, starts
 * discovery and registers a receiver: each ACTION_FOUND adds the found device and
 * ACTION_DISCOVERY_FINISHED hides the progress bar. Every row goes through addDevice, which skips
 * a row already listed. A tap cancels discovery and ends the activity with the row's address.
 * onDestroy cancels discovery and unregisters the receiver that onCreate registered.
 */
package com.jalvetra;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired and the discovered Bluetooth devices, "name\naddress" a row. A tap returns the
 * device's address in EXTRA_DEVICE_ADDRESS with RESULT_OK; back returns RESULT_CANCELED.
 */
public class SelectDeviceActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Null when the device has no Bluetooth; onCreate then lists nothing and starts no discovery.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_device);

		mDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.text_vew_select);
		ListView devicesListView = findViewById(R.id.new_devices);
		devicesListView.setAdapter(mDevicesArrayAdapter);
		devicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before discovery starts, so no ACTION_FOUND from this run is missed;
		// onDestroy must unregister it.
		registerReceiver(mReceiver, filter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
				addDevice(device);
			}
			// The progress bar shows while discovery runs; the receiver hides it when it ends.
			if (mBluetoothAdapter.startDiscovery()) {
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void addDevice(BluetoothDevice device) {
		// A device without a name gives the row "null\n" plus its address, by Java string
		// concatenation.
		String row = device.getName() + "\n" + device.getAddress();
		// getPosition compares by equals, so a device that is both bonded and found, or found
		// twice, shows once; the same address under a new name gets a second row.
		if (mDevicesArrayAdapter.getPosition(row) < 0) {
			mDevicesArrayAdapter.add(row);
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else {
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
			}
		}
	};

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			mBluetoothAdapter.cancelDiscovery();
			// The address is the row's last 17 characters.
			String row = mDevicesArrayAdapter.getItem(position);
			Intent intent = new Intent();
			// For example "Other\n00:11:22:33:44:55" gives "00:11:22:33:44:55".
			intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
}
