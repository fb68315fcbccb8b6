package b.a.a.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Working replacement for the helper of a Bluetooth serial library that no registry serves,
 * written for this app from MainActivity's calls. It holds the adapter, the serial service (c_2)
 * and the listeners, which the handler r calls on the main thread with what the service reports.
 */
public class a_2 {
    /** Received data. */
    public interface f {
        void a(byte[] data, String message);
    }

    /** Connection events. */
    public interface d_2 {
        void a(String name, String address);

        /** A connect attempt failed. */
        void b();

        /** A connected link ended. */
        void c();
    }

    public BluetoothAdapter f = BluetoothAdapter.getDefaultAdapter();
    public c_2 g;
    public f b;
    public d_2 c;
    /** Name of the connected device. */
    public String h;
    /** Whether the service runs. */
    public boolean m;
    /** The flag that start was given. */
    public boolean o;

    public final Handler r = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case c_2.CONNECTED:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    h = device.getName();
                    c.a(h, device.getAddress());
                    break;
                case c_2.READ:
                    byte[] data = (byte[]) msg.obj;
                    b.a(data, new String(data));
                    break;
                case c_2.CONNECT_FAILED:
                    c.b();
                    break;
                case c_2.LINK_ENDED:
                    c.c();
                    break;
                default:
                    break;
            }
        }
    };

    public a_2(Context context) {
    }

    /** Connects to the device with this address; an invalid one throws IllegalArgumentException. */
    public void a(String address) {
        g.a(f.getRemoteDevice(address));
    }

    /** Starts the service listening when it exists and is idle. */
    public void b(boolean flag) {
        o = flag;
        if (g != null && g.c() == 0) {
            m = true;
            g.e(flag);
        }
    }

    /** Stops the service. */
    public void c() {
        if (g != null) {
            m = false;
            g.f();
        }
    }
}
