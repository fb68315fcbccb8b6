package app.akexorcist.bluetotohspp.library;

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

import app.ui.ids.DeviceViewIds;
import app.ui.ids.ScanControlIds;

/**
 * Working replacement for the device picker of a Bluetooth serial library that no registry
 * serves, written for this app from MainActivity's calls: it lists the paired devices, Scan adds
 * the ones that discovery finds, and a chosen row returns its address in "device_address".
 */
public class DeviceList extends Activity {
    private BluetoothAdapter adapter;
    private ArrayAdapter<String> rows;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            add(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DeviceViewIds.device_list);
        setResult(RESULT_CANCELED);
        adapter = BluetoothAdapter.getDefaultAdapter();
        rows = new ArrayAdapter<>(this, DeviceViewIds.device_name);
        for (BluetoothDevice device : adapter.getBondedDevices())
            add(device);

        ListView list = findViewById(ScanControlIds.list_devices);
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.cancelDiscovery();
                String row = rows.getItem(position);
                // A row ends with the 17 characters of the address
                setResult(RESULT_OK, new Intent().putExtra("device_address", row.substring(row.length() - 17)));
                finish();
            }
        });

        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        findViewById(ScanControlIds.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.startDiscovery();
            }
        });
    }

    private void add(BluetoothDevice device) {
        String row = device.getName() + "\n" + device.getAddress();
        if (rows.getPosition(row) < 0)
            rows.add(row);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.cancelDiscovery();
        unregisterReceiver(foundReceiver);
    }
}
