/*
 * Drives MainActivity's Bluetooth serial flow end to end under Robolectric, with shadow adapters,
 * devices and sockets in place of hardware and the test playing the remote side. The service's
 * accept, connect and read threads really run, so their results reach the UI only through the main
 * looper, which await keeps idling until a condition holds. Tests share MainActivityTest's start,
 * click and prefs helpers. They check toasts, saved preferences and the service state, where 0 is
 * none, 1 listening, 2 connecting and 3 connected.
 */
package com.dalviro.btserialmonitor;

import static com.dalviro.btserialmonitor.MainActivityTest.click;
import static com.dalviro.btserialmonitor.MainActivityTest.prefs;
import static com.dalviro.btserialmonitor.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.akexorcist.bluetotohspp.library.BluetoothService;
import app.akexorcist.bluetotohspp.library.DeviceList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * The remote device that incoming always connects from, named HC-05 there.
     */
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * Sets the name on the shadow of the adapter's device for this address. Some tests call it
     * only so the name is already set when the activity looks the address up itself.
     */
    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Runs the main looper until the service's threads have made the condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds 10 ms apart gives a condition about five seconds. Each round idles the
        // main looper so messages that the service threads posted to their handler get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // unnoticed.
        assertTrue(condition.getAsBoolean());
    }

    static void awaitToast(String text) throws InterruptedException {
        // showedToast searches every toast since the last reset, not only the latest, so a later
        // toast does not hide the awaited one.
        await(() -> ShadowToast.showedToast(text));
    }

    /** A remote device connects to the listening service; returns the link's socket. */
    static BluetoothSocket incoming(MainActivity activity) throws InterruptedException {
        // deviceConnected on the shadow of the accept thread's server socket makes its pending
        // accept return a link from this device. The returned socket's shadow then gives the test
        // the remote ends of the link's streams.
        BluetoothSocket socket = shadowOf(activity.bluetoothService.chatService.acceptThread.serverSocket).deviceConnected(device(ADDRESS, "HC-05"));
        // State 3 is set only once the accept thread has handed the socket to connected, so
        // waiting for it means the link is live.
        await(() -> activity.bluetoothService.chatService.getState() == 3);
        return socket;
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An address but no enabled flag means the adapter exists and is off, so the activity asks
        // to enable it instead of creating the service.
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertNull(activity.bluetoothService.chatService);

        // Cancelling the enable request shows a toast and still leaves no service.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Unable to grant permission to turn on Bluetooth. Please turn on Bluetooth manually", ShadowToast.getTextOfLatestToast());
        assertNull(activity.bluetoothService.chatService);

        // Answering the same request with RESULT_OK creates the service, and it starts listening
        // in state 1.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, activity.bluetoothService.chatService.getState());
        assertTrue(activity.bluetoothService.serviceRunning);
    }

    @Test
    public void bluetoothOnStartsServiceOnce() {
        ActivityController<MainActivity> controller = start();
        BluetoothService service = controller.get().bluetoothService.chatService;
        assertEquals(1, service.getState());
        // A full pause, stop, restart and resume cycle keeps the same service instance, so coming
        // back to the activity does not build a second one.
        controller.pause().stop().restart().resume();
        assertSame(service, controller.get().bluetoothService.chatService);
    }

    @Test
    public void incomingLinkConnectsAndIsSaved() throws Exception {
        MainActivity activity = start().get();
        incoming(activity);
        // The connect toast uses the device name. The address and name are saved under lastDev and
        // lastDevName, which auto connect reads on a later start.
        awaitToast("Connected to HC-05");
        assertEquals(ADDRESS, prefs().getString("lastDev", null));
        assertEquals("HC-05", prefs().getString("lastDevName", null));
    }

    @Test
    public void pickerListsScansAndReturnsAddress() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Two bonded devices fill the picker's list before any scan.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device(ADDRESS, "HC-05"), device("AA:BB:CC:DD:EE:02", "HC-06"))));
        MainActivity activity = start().get();
        click(activity, R.id.option_connect);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceList.class.getName(), request.intent.getComponent().getClassName());

        // The picker is built from the intent the activity started, so it sees the same extras.
        ActivityController<DeviceList> picker = Robolectric.buildActivity(DeviceList.class, request.intent).setup();
        android.widget.ListView list = picker.get().findViewById(app.ui.ids.ScanControlIds.list_devices);
        assertEquals(2, list.getCount());
        picker.get().findViewById(app.ui.ids.ScanControlIds.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        // An ACTION_FOUND broadcast adds a third entry once the main looper runs the picker's
        // receiver.
        picker.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("AA:BB:CC:DD:EE:03", "Found")));
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getCount());

        // Position 2 is the found device. Choosing it stops discovery and finishes the picker with
        // RESULT_OK, returning that device's address under device_address.
        list.performItemClick(null, 2, 2);
        assertFalse(adapter.isDiscovering());
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals("AA:BB:CC:DD:EE:03", result.getStringExtra("device_address"));
        picker.destroy();
        // After destroy, no receiver for ACTION_FOUND is left registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));

        // Handing the picker's result back to the activity makes it connect. The shadow device
        // accepts, so a Connected toast names the found device.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        awaitToast("Connected to Found");

        // Back returns nothing
        DeviceList second = Robolectric.buildActivity(DeviceList.class, request.intent).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertNull(shadowOf(second).getResultIntent());
    }

    @Test
    public void connectToChosenDeviceThenFailure() throws Exception {
        device(ADDRESS, "HC-05");
        MainActivity activity = start().get();
        // With no link, option_toggle starts an activity for a result. The test answers it
        // directly with the address as if the user had picked it.
        click(activity, R.id.option_toggle);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent chosen = new Intent().putExtra("device_address", ADDRESS);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        // Connecting is toasted at once. The Connected toast waits for the connect thread.
        assertEquals("Connecting", ShadowToast.getTextOfLatestToast());
        awaitToast("Connected to HC-05");
        assertEquals(ADDRESS, prefs().getString("lastDev", null));

        // Connect while connected drops the link first; the closed socket then fails to connect
        click(activity, R.id.option_connect);
        assertTrue(ShadowToast.showedToast("Disconnecting currently connected HC-05"));
        assertTrue(ShadowToast.showedToast("Disconnected"));
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceList.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        awaitToast("Unable to connect");
        // After the failed connect the service listens again with its saved flag, so the state
        // returns to 1.
        await(() -> activity.bluetoothService.chatService.getState() == 1);
    }

    @Test
    public void sendAppendsCrLfAndClearsInput() throws Exception {
        // Only CR is saved, yet four bytes with the line feed arrive, so the line feed is on when
        // nothing is saved.
        prefs().edit().putBoolean("CR", true).commit();
        MainActivity activity = start().get();
        // The sink collects what the activity writes to the link, as the remote would read it.
        InputStream remote = shadowOf(incoming(activity)).getOutputStreamSink();
        activity.sendInput.setText("AT");
        activity.sendButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("AT\r\n", new String(remote.readNBytes(4)));
        assertEquals("", activity.sendInput.getText().toString());

        // The activity reads these flags when it sends, so setting them directly skips the menu.
        activity.sendCarriageReturn = false;
        activity.sendLineFeed = false;
        activity.sendInput.setText("X");
        activity.sendButton.performClick();
        assertEquals("X", new String(remote.readNBytes(1)));

        // A failed write while connected is reported and keeps the input
        activity.bluetoothService.chatService.connectedThread.outputStream.close();
        activity.sendInput.setText("kept");
        activity.sendButton.performClick();
        assertEquals("Unable to send", ShadowToast.getTextOfLatestToast());
        assertEquals("kept", activity.sendInput.getText().toString());

        // Not connected: nothing is sent, the input is still cleared
        click(activity, R.id.option_disconnect);
        activity.sendInput.setText("lost");
        activity.sendButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", activity.sendInput.getText().toString());
        // Nothing is available, so no byte of lost reached the remote.
        assertEquals(0, remote.available());
    }

    @Test
    public void receivedBytesAppearInReadView() throws Exception {
        MainActivity activity = start().get();
        // Bytes written to the feeder arrive on the link's input stream. The connected thread
        // reads them in chunks of at most 1024 bytes and posts each chunk as a READ message.
        OutputStream remote = shadowOf(incoming(activity)).getInputStreamFeeder();
        remote.write("hello\n".getBytes());
        remote.flush();
        // The read view shows the received text unchanged, newline included.
        await(() -> activity.readView.getText().toString().equals("hello\n"));
    }

    @Test
    public void disconnectAndRemoteHangUp() throws Exception {
        MainActivity activity = start().get();
        incoming(activity);
        // A user disconnect closes the link, and the service listens again at once.
        click(activity, R.id.option_disconnect);
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.bluetoothService.chatService.getState());

        BluetoothSocket socket = incoming(activity);
        // Reset so the Disconnected toast from the user disconnect cannot satisfy the wait below.
        ShadowToast.reset();
        // Closing the feeder ends the remote's input. The connected thread's read then returns end
        // of stream, so it posts LINK_ENDED and starts listening again.
        shadowOf(socket).getInputStreamFeeder().close();
        awaitToast("Disconnected");
        await(() -> activity.bluetoothService.chatService.getState() == 1);
    }

    @Test
    public void autoConnectToLastDevice() throws Exception {
        device(ADDRESS, "HC-05");
        // AC with a saved address and name makes start try that device without opening the picker.
        prefs().edit().putBoolean("AC", true).putString("lastDev", ADDRESS).putString("lastDevName", "HC-05").commit();
        start();
        assertTrue(ShadowToast.showedToast("Trying to connect last connected HC-05"));
        awaitToast("Connected to HC-05");
    }

    @Test
    public void autoConnectWithoutSavedAddressOnlyLogs() {
        // AC with no saved address shows no toast, and the service just listens.
        prefs().edit().putBoolean("AC", true).commit();
        MainActivity activity = start().get();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, activity.bluetoothService.chatService.getState());
    }

    @Test
    public void shutdownDisconnectsAndReleases() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        incoming(activity);
        // Destroying the activity stops the service, and the live link it closes is reported as
        // Disconnected. The state drops to 0, the connectivity receiver is unregistered and the
        // banner is detached from its parent.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.bluetoothService.chatService.getState());
        assertFalse(activity.bluetoothService.serviceRunning);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertNull(activity.bannerLayout.getParent());
    }
}
