/*
 * Turns messages that BluetoothService's threads post into listener calls on the main thread by
 * their what code. It passes connect, start and stop through to chatService, which nothing here
 * creates; start and stop do nothing while it is null.
 */
package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Working replacement for the helper of a Bluetooth serial library that no registry serves,
 * written for this app from MainActivity's calls. It holds the adapter, the serial service and
 * the listeners, which the handler calls on the main thread with what the service reports.
 */
public class BluetoothSPP {
    /** Received data. */
    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    /** Connection events. */
    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        /** A connect attempt failed. */
        void onDeviceConnectionFailed();

        /** A connected link ended. */
        void onDeviceDisconnected();
    }

    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public BluetoothService chatService;
    public OnDataReceivedListener dataReceivedListener;
    public BluetoothConnectionListener connectionListener;
    public String deviceName;
    public boolean serviceRunning;
    /** The flag that start was given. */
    public boolean listenFlag;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.CONNECTED:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    deviceName = device.getName();
                    connectionListener.onDeviceConnected(deviceName, device.getAddress());
                    break;
                case BluetoothService.READ:
                    byte[] data = (byte[]) msg.obj;
                    dataReceivedListener.onDataReceived(data, new String(data));
                    break;
                case BluetoothService.CONNECT_FAILED:
                    connectionListener.onDeviceConnectionFailed();
                    break;
                case BluetoothService.LINK_ENDED:
                    connectionListener.onDeviceDisconnected();
                    break;
                default:
                    break;
            }
        }
    };

    public BluetoothSPP(Context context) {
    }

    /** Connects to the device with this address; an invalid one throws IllegalArgumentException. */
    public void connect(String address) {
        chatService.connect(bluetoothAdapter.getRemoteDevice(address));
    }

    /** Starts the service listening when it exists and is idle. */
    public void startService(boolean flag) {
        listenFlag = flag;
        if (chatService != null && chatService.getState() == 0) {
            serviceRunning = true;
            chatService.start(flag);
        }
    }

    /** Stops the service. */
    public void stopService() {
        if (chatService != null) {
            serviceRunning = false;
            chatService.stop();
        }
    }
}
