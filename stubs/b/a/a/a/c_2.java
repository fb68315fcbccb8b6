package b.a.a.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Working replacement for the serial service of a Bluetooth serial library that no registry
 * serves, written for this app from MainActivity's calls. It keeps one RFCOMM link of the serial
 * port profile: it listens for a device, connects to one, reads from the live link on its own
 * thread, and reports to the handler b_4.
 */
public class c_2 {
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // What the messages to b_4 mean; MainActivity posts 3 itself for the bytes it wrote.
    static final int CONNECTED = 1, READ = 2, CONNECT_FAILED = 4, LINK_ENDED = 5;

    public final Handler b_4;
    /** 0 none, 1 listening, 2 connecting, 3 connected; guarded by this. */
    public int f;
    /** The live link. */
    public c_3 e;
    public AcceptThread acceptThread;
    private ConnectThread connectThread;
    private boolean listenFlag;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public c_2(Handler handler) {
        b_4 = handler;
    }

    public synchronized int c() {
        return f;
    }

    /**
     * Listens for an incoming connection; the flag is kept for listening again later. Every caller
     * comes here with no connect attempt and no link running.
     */
    public synchronized void e(boolean flag) {
        listenFlag = flag;
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        f = 1;
    }

    public synchronized void a(BluetoothDevice device) {
        cancelConnect();
        cancelLink();
        connectThread = new ConnectThread(device);
        connectThread.start();
        f = 2;
    }

    /** Stops every thread; a live link that this closes is reported as ended. */
    public synchronized void f() {
        cancelConnect();
        if (e != null) {
            cancelLink();
            b_4.obtainMessage(LINK_ENDED).sendToTarget();
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        f = 0;
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        f();
        try {
            e = new c_3(socket);
        } catch (IOException ex) {
            close(socket);
            b_4.obtainMessage(CONNECT_FAILED).sendToTarget();
            e(listenFlag);
            return;
        }
        e.start();
        f = 3;
        b_4.obtainMessage(CONNECTED, device).sendToTarget();
    }

    private void cancelConnect() {
        if (connectThread != null) {
            close(connectThread.socket);
            connectThread = null;
        }
    }

    private void cancelLink() {
        if (e != null) {
            close(e.socket);
            e = null;
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ignored) {
        }
    }

    public class AcceptThread extends Thread {
        public final BluetoothServerSocket serverSocket;

        AcceptThread() {
            BluetoothServerSocket listening = null;
            try {
                listening = adapter.listenUsingRfcommWithServiceRecord("SerialPort", SERIAL_PORT);
            } catch (IOException ignored) {
            }
            serverSocket = listening;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (serverSocket != null) {
                BluetoothSocket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException ex) {
                    return;
                }
                synchronized (c_2.this) {
                    if (acceptThread == this && (f == 1 || f == 2))
                        connected(socket, socket.getRemoteDevice());
                    else
                        close(socket);
                }
            }
        }

        void cancel() {
            interrupt();
            close(serverSocket);
        }
    }

    private class ConnectThread extends Thread {
        final BluetoothDevice device;
        volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
            setDaemon(true);
        }

        @Override
        public void run() {
            adapter.cancelDiscovery();
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                socket.connect();
            } catch (IOException ex) {
                close(socket);
                synchronized (c_2.this) {
                    if (connectThread == this) {
                        connectThread = null;
                        b_4.obtainMessage(CONNECT_FAILED).sendToTarget();
                        e(listenFlag);
                    }
                }
                return;
            }
            synchronized (c_2.this) {
                if (connectThread == this) {
                    connectThread = null;
                    connected(socket, device);
                } else {
                    close(socket);
                }
            }
        }
    }

    /** The live link: reads on its own thread; c is where MainActivity writes. */
    public class c_3 extends Thread {
        final BluetoothSocket socket;
        final InputStream in;
        public final OutputStream c;

        c_3(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            c = socket.getOutputStream();
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int count;
            do {
                try {
                    count = in.read(buffer);
                } catch (IOException ex) {
                    count = -1;
                }
                if (count > 0)
                    b_4.obtainMessage(READ, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
            } while (count >= 0);
            synchronized (c_2.this) {
                if (e == this) {
                    e = null;
                    b_4.obtainMessage(LINK_ENDED).sendToTarget();
                    e(listenFlag);
                }
            }
        }
    }
}
