/*
 * Every public call and every thread's hand-off runs under the service lock. A thread acts on its
 * result only while it is still the current accept, connect or connected thread; one that has been
 * replaced just closes its socket. A successful accept or connect goes through connected, which
 * first stops everything else. A failed connect or an ended link is reported to the handler, and
 * the service then listens again with the flag it saved.
 */
package app.akexorcist.bluetotohspp.library;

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
 * thread, and reports to its handler.
 */
public class BluetoothService {
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // What the messages to the handler mean; MainActivity posts 3 itself for the bytes it wrote.
    static final int CONNECTED = 1, READ = 2, CONNECT_FAILED = 4, LINK_ENDED = 5;

    public final Handler handler;
    /** 0 none, 1 listening, 2 connecting, 3 connected; guarded by this. */
    public int state;
    /** The live link. */
    public ConnectedThread connectedThread;
    public AcceptThread acceptThread;
    private ConnectThread connectThread;
    private boolean listenFlag;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothService(Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Listens for an incoming connection; the flag is kept for listening again later. Every caller
     * comes here with no connect attempt and no link running.
     */
    public synchronized void start(boolean flag) {
        listenFlag = flag;
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        state = 1;
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelConnect();
        cancelLink();
        connectThread = new ConnectThread(device);
        connectThread.start();
        state = 2;
    }

    /** Stops every thread; a live link that this closes is reported as ended. */
    public synchronized void stop() {
        cancelConnect();
        if (connectedThread != null) {
            cancelLink();
            handler.obtainMessage(LINK_ENDED).sendToTarget();
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        state = 0;
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        stop();
        try {
            connectedThread = new ConnectedThread(socket);
        } catch (IOException ex) {
            close(socket);
            handler.obtainMessage(CONNECT_FAILED).sendToTarget();
            start(listenFlag);
            return;
        }
        connectedThread.start();
        state = 3;
        handler.obtainMessage(CONNECTED, device).sendToTarget();
    }

    private void cancelConnect() {
        if (connectThread != null) {
            close(connectThread.socket);
            connectThread = null;
        }
    }

    private void cancelLink() {
        if (connectedThread != null) {
            close(connectedThread.socket);
            connectedThread = null;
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
                synchronized (BluetoothService.this) {
                    if (acceptThread == this && (state == 1 || state == 2))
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
                synchronized (BluetoothService.this) {
                    if (connectThread == this) {
                        connectThread = null;
                        handler.obtainMessage(CONNECT_FAILED).sendToTarget();
                        BluetoothService.this.start(listenFlag);
                    }
                }
                return;
            }
            synchronized (BluetoothService.this) {
                if (connectThread == this) {
                    connectThread = null;
                    connected(socket, device);
                } else {
                    close(socket);
                }
            }
        }
    }

    /** The live link: reads on its own thread; MainActivity writes to its outputStream. */
    public class ConnectedThread extends Thread {
        final BluetoothSocket socket;
        final InputStream in;
        public final OutputStream outputStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            outputStream = socket.getOutputStream();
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
                    handler.obtainMessage(READ, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
            } while (count >= 0);
            synchronized (BluetoothService.this) {
                if (connectedThread == this) {
                    connectedThread = null;
                    handler.obtainMessage(LINK_ENDED).sendToTarget();
                    BluetoothService.this.start(listenFlag);
                }
            }
        }
    }
}
