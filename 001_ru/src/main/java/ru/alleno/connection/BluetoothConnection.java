package ru.alleno.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Канал Bluetooth (профиль последовательного порта) к сопряжённому устройству, заданному именем
 * или адресом.
 */
public class BluetoothConnection extends Connection {

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private String device;
	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;

	/** Имя или адрес сопряжённого устройства. */
	public void setDevice(String device) {
		this.device = device;
	}

	@Override
	public boolean connect() throws IOException {
		disconnect();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled() || device == null)
			return false;
		BluetoothDevice target = findDevice(adapter);
		if (target == null)
			return false;
		adapter.cancelDiscovery();
		BluetoothSocket s = target.createRfcommSocketToServiceRecord(SERIAL_PORT);
		try {
			s.connect();
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
			throw e;
		}
		socket = s;
		input = s.getInputStream();
		output = s.getOutputStream();
		return true;
	}

	private BluetoothDevice findDevice(BluetoothAdapter adapter) {
		for (BluetoothDevice d : adapter.getBondedDevices())
			if (device.equals(d.getName()) || device.equalsIgnoreCase(d.getAddress()))
				return d;
		return BluetoothAdapter.checkBluetoothAddress(device) ? adapter.getRemoteDevice(device) : null;
	}

	@Override
	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket = null;
		input = null;
		output = null;
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	@Override
	public InputStream getInputStream() {
		return input;
	}

	@Override
	public OutputStream getOutputStream() {
		return output;
	}
}
