package com.ixlanix.ispy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Bluetooth PTT button over the Serial Port Profile. connect opens an RFCOMM socket to the
 * stored device on a thread and reports the connection status and the button to the listener
 * (from that thread).
 *
 * The button sends one byte per event: 'P' (0x50) when pressed, 'R' (0x52) when released.
 * Other bytes are ignored.
 */
public class BTManager
{
	static final String TAG = "BTManager";
	/**
	 * The well-known Serial Port Profile service UUID; the button has to offer this service for
	 * the RFCOMM connect to succeed.
	 */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// connection status reported to BTM_Event_onConnectionStatusChanged
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_CONNECTED = 2;
	public static final int STATUS_DISCONNECTED = 3;
	public static final int STATUS_FAILED = 4;

	static final int BUTTON_PRESS = 'P';
	static final int BUTTON_RELEASE = 'R';

	public interface BTM_EventListener
	{
		void BTM_Event_onConnectionStatusChanged(int _status);
		void BTM_Event_onPTTButton(boolean _press);
	}

	BTM_EventListener mListener;
	BluetoothSocket mSocket = null;
	// the thread of the current connection; null once disconnect is called
	volatile Thread mThread = null;

	public BTManager(BTM_EventListener _listener)
	{
		mListener = _listener;
	}

	/**
	 * Starts connecting to the device with the given address; a device whose address is not valid
	 * is looked up by name among the paired devices. Returns false when Bluetooth is off or
	 * missing or no device is found; the result of the connection itself comes as a status.
	 */
	public boolean connect(String _name, String _address)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
			return false;

		BluetoothDevice device = null;
		// A valid address wins. Otherwise, with several paired devices of the same name, the last
		// one listed is taken.
		if (BluetoothAdapter.checkBluetoothAddress(_address))
		{
			device = adapter.getRemoteDevice(_address);
		}
		else
		{
			for (BluetoothDevice d : adapter.getBondedDevices())
			{
				if (_name.equals(d.getName()))
					device = d;
			}
		}
		if (device == null)
			return false;

		// Any earlier connection is closed first. Its thread then finds mThread changed, so it
		// never reports FAILED.
		disconnect();

		final BluetoothDevice target = device;
		// The thread is assigned and started under the lock. Run's own synchronized check
		// therefore waits until mThread holds it, and cannot mistake a not-yet-assigned field for
		// a disconnect.
		synchronized (this)
		{
			mThread = new Thread(new Runnable()
			{
				public void run()
				{
					Run(target);
				}
			}, TAG);
			mThread.start();
		}
		return true;
	}

	void Run(BluetoothDevice _device)
	{
		Thread self = Thread.currentThread();
		mListener.BTM_Event_onConnectionStatusChanged(STATUS_CONNECTING);

		BluetoothSocket socket = null;
		try
		{
			socket = _device.createRfcommSocketToServiceRecord(SPP_UUID);
			// The socket is published under the same lock disconnect takes. Either disconnect
			// closes it through mSocket, or this check sees that disconnect came first.
			synchronized (this)
			{
				// disconnect came before the socket was made
				if (mThread != self)
				{
					socket.close();
					return;
				}
				mSocket = socket;
			}
			// This blocks. A disconnect meanwhile closes the socket, which makes it throw with
			// mThread no longer self.
			socket.connect();
		}
		catch (IOException e)
		{
			Log.w(TAG, "connect failed: " + e.getMessage());
			close(socket);
			// Only the current connection reports FAILED; one ended by disconnect or replaced by a
			// newer connect stays silent.
			if (mThread == self)
				mListener.BTM_Event_onConnectionStatusChanged(STATUS_FAILED);
			return;
		}

		mListener.BTM_Event_onConnectionStatusChanged(STATUS_CONNECTED);

		try
		{
			InputStream in = socket.getInputStream();
			int b;
			// read blocks until a byte comes, the stream ends (-1), or the socket is closed
			// (IOException).
			while ((b = in.read()) != -1)
			{
				if (b == BUTTON_PRESS)
					mListener.BTM_Event_onPTTButton(true);
				else if (b == BUTTON_RELEASE)
					mListener.BTM_Event_onPTTButton(false);
			}
		}
		catch (IOException e)
		{
			Log.i(TAG, "connection closed: " + e.getMessage());
		}

		close(socket);
		// Reported both when the device drops the link and after disconnect.
		mListener.BTM_Event_onConnectionStatusChanged(STATUS_DISCONNECTED);
	}

	/** Closes the connection; a connected device is then reported as disconnected. */
	public synchronized void disconnect()
	{
		mThread = null;
		close(mSocket);
	}

	synchronized void close(BluetoothSocket _socket)
	{
		if (_socket == null)
			return;
		try
		{
			_socket.close();
		}
		catch (IOException e)
		{
			Log.w(TAG, "close failed: " + e.getMessage());
		}
		// mSocket is cleared only when it is this socket, so closing an old socket never drops a
		// newer connection's.
		if (mSocket == _socket)
			mSocket = null;
	}
}
