/*
 * Wraps one RFCOMM connection to a remote Bluetooth device given by its address. The constructor
 * resolves the device, BTConnect opens the socket and both streams, and the read and send methods
 * then use those streams directly. An IOException in any stream method leads to BTDisconnect,
 * which closes everything and clears mIsConnected, so a polling caller can test that flag and call
 * BTConnect again. Outgoing frames are staged in mBTMessage before BTWrite, and multi-byte values
 * are read low byte first.
 */
package com.jalvetra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTHelper {

	private static final String TAG = "BlueSmirfDemo";
	/**
	 * Set true only by a successful BTConnect and false by BTDisconnect; the polling thread reads
	 * it to decide whether to reconnect.
	 */
	public boolean mIsConnected = false;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothSocket mBluetoothSocket = null;
	/**
	 * Fixed service UUID for the RFCOMM socket; the remote device must offer a service record with
	 * this UUID for connect to succeed.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public String mBluetoothAddress = null;
	public String mBluetoothName = null;
	private BluetoothDevice mBluetoothDevice = null;
	private OutputStream mOutputStream = null;
	public InputStream mInputStream = null;

	public int[][] mBorders = { { 17, 24, 33, 45, 61, 82, 108, 138, 168, 196,
			218, 233 }, { 17, 24, 33, 45, 61, 82, 108, 138, 168, 196, 218, 233 } };

	/* BT message managing */
	public int[] mBTMessage = new int[76];
	/**
	 * BTWrite sends the first mBTMessageL entries of mBTMessage, so the length must stay between 0
	 * and 76, and each int is cut to its low 8 bits, e.g. 300 goes out as 44.
	 */
	public int mBTMessageL = 0;

	/**
	 * The device is only resolved when an adapter exists and is enabled; an invalid address throws
	 * inside getRemoteDevice, is logged, and leaves mBluetoothDevice null, so BTConnect later
	 * returns false.
	 */
	BTHelper(String address) {
		mBluetoothAddress = address;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				try {
					mBluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(mBluetoothAddress);
					mBluetoothName = mBluetoothDevice.getName();
				} catch (Exception e) {
					Log.e(TAG, "BTHelper", e);
				}
			}
		}
	}

	public boolean BTConnect() {
		boolean isConnected = false;
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				if (mBluetoothDevice != null) {
					try {
						mBluetoothSocket = mBluetoothDevice
								.createRfcommSocketToServiceRecord(MY_UUID);
						// Discovery is cancelled first because a running scan slows down RFCOMM
						// connection attempts.
						mBluetoothAdapter.cancelDiscovery();
						mBluetoothSocket.connect();
						mOutputStream = mBluetoothSocket.getOutputStream();
						mInputStream = mBluetoothSocket.getInputStream();
						isConnected = true;
					} catch (Exception e) {
						Log.e(TAG, "BTConnect", e);
						// Closes whatever was opened so far and clears mIsConnected before
						// reporting failure.
						BTDisconnect();
						return false;
					}
				}
			}
		}
		if (isConnected) {
			Log.i(TAG, "BTConnect");
			mIsConnected = true;
		}
		return isConnected;
	}

	public void BTDisconnect() {
		Log.i(TAG, "BTDisconnect");
		BTClose();
		mIsConnected = false;
	}

	public void BTQuit() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter != null) {
		} else {
		}
	}

	public void BTWrite(Context activity) {
		try {
			byte[] message = new byte[mBTMessageL];
			for(int i = 0; i < mBTMessageL; i++) message[i] = (byte)mBTMessage[i];
			
			mOutputStream.write(message);
			Toast.makeText(activity, "byte send",
					Toast.LENGTH_SHORT).show();
			
		} catch (IOException e) {
			Toast.makeText(activity, "send error",
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, "BTWrite" + e);
			BTDisconnect();
		}
	}

	/**
	 * Blocks until one byte arrives and returns it as 0 to 255, or -1 at end of stream; after an
	 * IOException it disconnects and returns 0.
	 */
	public int BTRead(Context activity) {
		int read = 0;
		try {
			read = mInputStream.read();
			Toast.makeText(activity, "byte recieved",
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(activity, "recieve error",
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, "BTRead" + e);
			BTDisconnect();
		}
		return read;
	}

	/**
	 * Each close has its own try, so one failure, including a field that is still null, does not
	 * stop the remaining closes.
	 */
	public void BTClose() {
		try {
			mOutputStream.close();
		} catch (Exception e) {
			Log.e(TAG, "BTClose" + e);
		}
		try {
			mInputStream.close();
		} catch (Exception e) {
			Log.e(TAG, "BTClose" + e);
		}
		try {
			mBluetoothSocket.close();
		} catch (Exception e) {
			Log.e(TAG, "BTClose" + e);
		}
	}

	public void BTFlush() {
		if (mOutputStream != null) {
			try {
				mOutputStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "BTFlush" + e);
				BTDisconnect();
			}
		}
	}

	public boolean isAvailable() {
		try {
			if (mInputStream.available() > 0)
				return true;
		} catch (IOException e) {
			Log.e(TAG, "isAvailable" + e);
			BTDisconnect();
		}
		return false;
	}
	
	public int getInitCode() {
		int ret = 0;
		try {
			ret = mInputStream.read();
		} catch (IOException e) {
			Log.e(TAG, "isAvailable" + e);
			BTDisconnect();
		}
		return ret;
	}
	
	/**
	 * Assembles four bytes least significant first: 0x01, 0x02, 0x03, 0x04 yield 0x04030201. After
	 * an IOException the bytes read so far are returned as a partial sum.
	 */
	public int readInt() {
		int ret = 0;
		try {
			ret += mInputStream.read();
			ret += mInputStream.read() << 8;
			ret += mInputStream.read() << 16;
			ret += mInputStream.read() << 24;
		} catch (IOException e) {
			Log.e(TAG, "isAvailable" + e);
			BTDisconnect();
		}
		return ret;
	}

	/**
	 * Two bytes, low byte first: 0x34 then 0x12 give 0x1234, which is 4660.
	 */
	public int readShort() {
		int ret = 0;
		try {
			ret += mInputStream.read();
			ret += mInputStream.read() << 8;
		} catch (IOException e) {
			Log.e(TAG, "isAvailable" + e);
			BTDisconnect();
		}
		return ret;
	}

	public int readByte() {
		int ret = 0;
		try {
			ret += mInputStream.read();
		} catch (IOException e) {
			Log.e(TAG, "isAvailable" + e);
			BTDisconnect();
		}
		return ret;
	}

	/**
	 * OutputStream.write(int) sends only the low 8 bits of b; failures disconnect without logging.
	 */
	public void sendByte(int b) {
		try {
			mOutputStream.write(b);
		} catch (IOException e) {
			BTDisconnect();
		}
	}

	public void sendBytes(byte[] ab) {
		try {
			mOutputStream.write(ab);
		} catch (IOException e) {
			BTDisconnect();
		}
	}


}
