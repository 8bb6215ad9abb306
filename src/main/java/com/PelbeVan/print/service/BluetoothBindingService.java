/*
 * Keeps one RFCOMM link to a remote Bluetooth device and reports its life to one listener. A
 * client binds, sets a listener through LocalBinder, then calls connect, which starts
 * ConnectThread. ConnectThread blocks in socket.connect and, on success, hands the socket to a
 * ConnectedThread that polls for incoming bytes. The shared connected flag drives everything: a
 * successful connect sets it, it keeps the read loop alive and gates writes, and cancel clears it
 * and closes the socket. Listener callbacks run on these worker threads, not the main thread.
 */
package com.PelbeVan.print.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothBindingService extends Service {
	public interface ConnectionListener {
		public void onConnected();

		public void onDataReceived(byte[] receiveData);

		public void onConnectFailed();

		public void onConnectionLost();
	}

	/**
	 * UUID string used to look up the RFCOMM service record on the remote device for every
	 * connection attempt.
	 */
	public static final String sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
	private BluetoothAdapter bluetoothAdapter;
	private ConnectionListener listener;
	/**
	 * Written on worker threads by ConnectThread and cancel, and read by the read loop and write;
	 * clearing it is the only way the read loop stops normally.
	 */
	private boolean connected = false;
	private LocalBinder binder = new LocalBinder();
	public ConnectThread connectThread;
	public ConnectedThread connectedThread;

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (connected) {
			if (connectedThread != null) {
				connectedThread.cancel();
			}
		}
	}

	/**
	 * An existing link is cancelled first, which clears connected so the old read loop exits; the
	 * new attempt then runs off the calling thread.
	 */
	private void connect(String deviceAddress) {
		if (connected) {
			connectedThread.cancel();
		}

		BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(deviceAddress);

		connectThread = new ConnectThread(device);
		connectThread.start();
	}

	private class ConnectThread extends Thread {
		private BluetoothSocket socket = null;
		private final BluetoothDevice device;

		/**
		 * A failure to create the socket is only logged, so socket stays null.
		 */
		private ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmpSocket = null;
			this.device = device;

			try {
				tmpSocket = device.createRfcommSocketToServiceRecord(UUID
						.fromString(sppUuid));
			} catch (IOException e) {
				e.printStackTrace();
			}

			socket = tmpSocket;
		}

		@Override
		public void run() {
			try {
				// A socket that could not be created fails like a connect that fails.
				if (socket == null)
					throw new IOException("socket not created");
				// Blocks until the link is up or throws IOException.
				socket.connect();
				connected = true;
			} catch (IOException e) {
				e.getMessage();

				// A socket that failed to connect is closed here, connected stays false, and the
				// listener gets onConnectFailed.
				try {
					if (socket != null)
						socket.close();
				} catch (IOException connectException) {
					connectException.printStackTrace();
				}
			}

			if (connected) {
				// The read thread is created before onConnected fires, so a client writing from
				// that callback finds connectedThread set.
				manageConnectedSocket(socket);

				if (listener != null)
					listener.onConnected();
			} else {
				if (listener != null)
					listener.onConnectFailed();
			}
		}
	}

	public class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inputStream;
		private final OutputStream outputStream;

		public ConnectedThread(BluetoothSocket socket) {
			InputStream tmpInputStream = null;
			OutputStream tmpOutputStream = null;
			this.socket = socket;

			try {
				tmpInputStream = socket.getInputStream();
				tmpOutputStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}

			inputStream = tmpInputStream;
			outputStream = tmpOutputStream;
		}

		@Override
		public void run() {
			try {
				// Reads only the count that available() reports and sleeps 100 ms between polls,
				// so one burst of bytes may reach the listener in several onDataReceived calls.
				while (connected) {
					int dataAvailable = inputStream.available();

					if (dataAvailable > 0) {
						byte[] receiveBuffer = new byte[dataAvailable];
						inputStream.read(receiveBuffer);

						if (listener != null)
							listener.onDataReceived(receiveBuffer);
					}

					Thread.sleep(100);
				}
			} catch (Exception e) {
				cancel();

				if (listener != null)
					listener.onConnectionLost();
			}
		}

		/**
		 * Writes are dropped without notice while not connected, and an IOException is only
		 * logged.
		 */
		public void write(byte[] sendBuffer) {
			try {
				if (connected && outputStream != null) {
					outputStream.write(sendBuffer);
					outputStream.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void cancel() {
			try {
				connected = false;

				if (socket != null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void manageConnectedSocket(BluetoothSocket socket) {
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
	}

	/**
	 * Handed to in-process clients by onBind; setListener should come before connect, or the
	 * connect result callbacks have no receiver.
	 */
	public class LocalBinder extends Binder {
		public void setListener(ConnectionListener listener) {
			BluetoothBindingService.this.listener = listener;
		}

		public void write(byte[] sendBuffer) {
			if (connectedThread != null)
				connectedThread.write(sendBuffer);
		}

		public void connect(String deviceAddress) {
			BluetoothBindingService.this.connect(deviceAddress);
		}

		public void disconnect() {
			if (connectedThread != null)
				connectedThread.cancel();
		}
	}
}
