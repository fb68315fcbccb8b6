/*
 * Main screen of a Bluetooth serial terminal. It loads saved settings and applies the chosen theme
 * before the layout is inflated. It wires a BluetoothSPP instance's connection and data listeners
 * to toasts and the read view, and sends the input box text, with optional \r and \n endings, over
 * the chat service's connected thread. Bluetooth setup runs in onStart when the adapter is
 * enabled, or in onActivityResult after the enable request; both paths create the chat service,
 * start it and call setupSendAndConnect, which is the only place the send button gets its click
 * listener. Menu items flip preferences that are saved per activity and re-applied through the
 * apply helpers, while a connectivity receiver and a call counter drive ad loading.
 */
package com.dalviro.btserialmonitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothService;
import app.akexorcist.bluetotohspp.library.DeviceList;

import app.ui.handlers.ClearReadRunnable;
import app.ui.handlers.ClearSendRunnable;
import app.ui.handlers.InstallClickListener;
import app.ui.handlers.LaterClickListener;
import app.ui.handlers.BannerAdHandler;
import app.ui.handlers.InterstitialAdHandler;
import app.ui.handlers.NeverClickListener;
import app.ui.handlers.ToastRunnable;

import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.io.IOException;

/**
 * Fields and static helpers are public; the handler classes in app.ui.handlers are given this
 * activity (and sometimes a preferences editor) as constructor arguments.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The request codes only need to differ from each other, so that onActivityResult can tell the
     * device picker result from the enable-Bluetooth result.
     */
    private final static int REQUEST_CONNECT_DEVICE   = 384;
    private final static int REQUEST_ENABLE_BT        = 385;

    public boolean bannerLoaded;
    public BluetoothSPP bluetoothService;

    /**
     * False only on API level 25 (N_MR1); for example, SDK_INT 25 makes showToast take its guarded
     * branch, which catches BadTokenException.
     */
    public boolean useDirectToast;
    public IronSourceBannerLayout bannerLayout;

    public Button sendButton;
    public TextView readView;
    public EditText sendInput;

    /**
     * Rebuilt on every send click, so it holds the last text with its \r and/or \n endings
     * appended.
     */
    public String textToSend;

    // Menu preferences
    public int themeIndex = 0;
    /**
     * Size in sp, given to setTextSize on both text views; the menu offers 20, 22, 25, 27 and 30,
     * and 22 is one of them, so a fresh install has a checked size item.
     */
    public int textSize  = 22;
    public boolean clearAfterSend  = true;
    public boolean autoConnect     = false;
    public boolean autoScroll      = true;
    public boolean keepScreenOn    = false;
    public boolean sendCarriageReturn  = false;
    public boolean sendLineFeed        = true;

    /**
     * Non-null default so that the equals call in onDeviceConnected has a receiver when no device
     * has been saved yet.
     */
    public String lastDeviceAddress = "";
    public String lastDeviceName=null;

    /**
     * Indexed by themeIndex, so this order must match the theme0 to theme3 menu ids in
     * onPrepareOptionsMenu and the indices passed to applyTheme.
     */
    public int[] themeStyles = {R.style.darkThemeNative, R.style.lightThemeNative, R.style.theme2, R.style.theme3};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences must be loaded before setTheme, and setTheme must run before super.onCreate
        // and setContentView so the inflated views use the chosen style; index 0 skips setTheme
        // and keeps the activity's declared theme.
        loadPreferences();
        if( themeIndex != 0 )
            setTheme(themeStyles[themeIndex]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        useDirectToast = Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1;

        // Get local Bluetooth adapter
        bluetoothService = new BluetoothSPP(this);

        // Check if Bluetooth is available
        boolean isBluetoothAvailable;
        try {
            // A null adapter, or a NullPointerException thrown while reading its address, both
            // count as no Bluetooth.
            if(bluetoothService.bluetoothAdapter == null || bluetoothService.bluetoothAdapter.getAddress().equals(null)) {
                isBluetoothAvailable = false;
            }
            else {
                isBluetoothAvailable = true;
            }
        }
        catch (NullPointerException e) {
            isBluetoothAvailable = false;
        }
        // Without Bluetooth, a toast is shown and the activity is finished.
        if (!isBluetoothAvailable) {
            showToast("Bluetooth Unavailable");
            finish();
        }

        sendButton  = findViewById(R.id.btnSend);
        readView  = findViewById(R.id.txtRead);
        sendInput   = findViewById(R.id.txtSend);

        // ScrollingMovementMethod lets the read view scroll its own text; the touch listener below
        // passes the same events to the double-tap detector.
        readView.setMovementMethod(new ScrollingMovementMethod());

        // The false flags apply the loaded preferences silently; menu actions and the double tap
        // pass true to get a toast.
        applyAutoScroll(false);
        applyKeepScreenOn(false);
        applyTextSize(false);

        // Setup callbacks
        bluetoothService.connectionListener = new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                // Only a new address rewrites the stored device, so reconnecting to the same
                // device skips both preference writes but still shows the toast.
                if(!lastDeviceAddress.equals(address)) {
                    lastDeviceName = name;
                    lastDeviceAddress = address;
                    savePreference("lastDevName", lastDeviceName);
                    savePreference("lastDev", lastDeviceAddress);
                }
                showToast("Connected to " + name);
            }
            @Override
            public void onDeviceConnectionFailed() {
                showToastFromCallback(MainActivity.this, "Unable to connect");
            }
            @Override
            public void onDeviceDisconnected() {
                showToastFromCallback(MainActivity.this, "Disconnected");
            }
        };

        bluetoothService.dataReceivedListener = new BluetoothSPP.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                // Each received message goes to appendToReadView, which posts the work through
                // runOnUiThread.
                appendToReadView(MainActivity.this, message);
            }
        };

        // Double Tab to toggle Auto Scroll
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // The double tap flips autoScroll without saving it, so after a restart the stored
                // value from the menu toggle applies again.
                autoScroll = !autoScroll;
                applyAutoScroll(true);
                return true;
            }
        });

        readView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns false, the touch is not consumed and the TextView's
                // own handling still runs, so scrolling keeps working alongside the double tap.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Facebook
        AudienceNetworkAds.initialize(this);

        // IronSource
        IronSource.setInterstitialListener(new InterstitialAdHandler(this));
        // The interstitial listener is set before init so that callbacks from the first loads
        // reach InterstitialAdHandler.
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");

        FrameLayout layout = this.findViewById(R.id.bannerContainer);
        // instantiate IronSource banner object, using the IronSource.createBanner API
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        // add IronSourceBanner to your container
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner goes in at child index 0 of the container, full width and wrapped height.
        layout.addView(bannerLayout, 0, layoutParams);
        // set the banner listener
        bannerLayout.setBannerListener(new BannerAdHandler(this));

        // Add Network Connection receiver
        IntentFilter theFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onDestroy; every CONNECTIVITY_CHANGE broadcast with
        // a connected network reloads the banner and interstitial.
        registerReceiver(connectivityReceiver, theFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnect and stop are wrapped in a catch-all so an exception there cannot skip the
        // receiver unregistering and banner destroy below.
        try {
            disconnectDevice();
            bluetoothService.stopService();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Remove network connection receiver for Ads loading
        unregisterReceiver(connectivityReceiver);
        // IronSource destroy banner
        if(bannerLayout != null)
            IronSource.destroyBanner(bannerLayout);
    }

    @Override
    public void onBackPressed() {
        // This is the named file "Settings", a separate store from the getPreferences file used by
        // the savePreference overloads.
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        int closeDlgCount = prefs.getInt("exitDlgCnt", 0);
        boolean notShowPromote = prefs.getBoolean("notShowPromote", false);
        // Once notShowPromote is true, back goes straight to default handling and exitDlgCnt stops
        // growing.
        if (notShowPromote)
            getOnBackPressedDispatcher().onBackPressed();
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("exitDlgCnt", closeDlgCount + 1);
            editor.apply();
            // The count is read before the increment, so stored values 0, 5, 10 open the dialog;
            // for example, the 1st, 6th and 11th back presses show it, and the others go straight
            // to default back handling.
            if (closeDlgCount % 5 == 0) {
                // Show exit dialog
                AlertDialog.Builder exitDialog = new AlertDialog.Builder(this)
                        .setView(R.layout.app_promotion)
                        .setPositiveButton("Install", new InstallClickListener(this, editor));
                exitDialog.setNegativeButton("Later", new LaterClickListener(this));
                exitDialog.setNeutralButton("Never", new NeverClickListener (this, editor));
                exitDialog.show();
            }
            else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu_main; this adds items to the action bar of it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Theme
        int[] menuIds = {R.id.theme0,R.id.theme1,R.id.theme2,R.id.theme3};
        // themeIndex must lie in 0 to 3, since it indexes this four-entry array.
        MenuItem itemData = menu.findItem(menuIds[themeIndex]);
        itemData.setChecked(true);

        // Preferences
        itemData = menu.findItem(R.id.prefCAS);
        itemData.setChecked(clearAfterSend);

        itemData = menu.findItem(R.id.prefAC);
        itemData.setChecked(autoConnect);

        itemData = menu.findItem(R.id.prefAS);
        itemData.setChecked(autoScroll);
        itemData = menu.findItem(R.id.prefKSO);
        itemData.setChecked(keepScreenOn);
        itemData = menu.findItem(R.id.prefCR);
        itemData.setChecked(sendCarriageReturn);
        itemData = menu.findItem(R.id.prefLF);
        itemData.setChecked(sendLineFeed);

        // Text size
        int itemMenuId = 0;
        // Only the five sizes the menu offers map to an item; any other stored size leaves
        // itemMenuId at 0 and no size item is checked.
        switch(textSize) {
            case 20:
                itemMenuId = R.id.txtSize0;
                break;
            case 22:
                itemMenuId = R.id.txtSize1;
                break;
            case 25:
                itemMenuId = R.id.txtSize2;
                break;
            case 27:
                itemMenuId = R.id.txtSize3;
                break;
            case 30:
                itemMenuId = R.id.txtSize4;
                break;
            default:
                break;
        }
        if(itemMenuId != 0) {
            itemData = menu.findItem(itemMenuId);
            itemData.setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.option_connect:
                connectDevice();
                return true;
            case R.id.option_disconnect:
                disconnectDevice();
                return true;
            case R.id.option_clear:
                runOnUiThread(new ClearReadRunnable (this));
                return true;
            case R.id.prefCAS:
                // Checkable items are not flipped automatically, so each toggle stores the inverse
                // of the shown state, and onPrepareOptionsMenu redraws the check next time the
                // menu opens.
                clearAfterSend = !item.isChecked();
                savePreference("CAS", clearAfterSend);
                return true;
            // Theme cases break instead of returning; applyTheme restarts the activity and then
            // super.onOptionsItemSelected runs.
            case R.id.theme0:
                applyTheme(0);
                break;
            case R.id.theme1:
                applyTheme(1);
                break;
            case R.id.theme2:
                applyTheme(2);
                break;
            case R.id.theme3:
                applyTheme(3);
                break;
            case R.id.txtSize0:
            case R.id.txtSize1:
            case R.id.txtSize2:
            case R.id.txtSize3:
            case R.id.txtSize4:
                // The new size is parsed from the item title, so the titles must be plain
                // integers; for example, a title "25" stores 25, which onPrepareOptionsMenu maps
                // back to txtSize2.
                textSize = Integer.parseInt(item.getTitle().toString());
                savePreference("txtSize", textSize);
                applyTextSize(true);
                break;
            case R.id.prefAS:
                autoScroll = !item.isChecked();
                applyAutoScroll(true);
                savePreference("AS", autoScroll);
                return true;
            case R.id.prefKSO:
                keepScreenOn = !item.isChecked();
                applyKeepScreenOn(true);
                savePreference("KSO", keepScreenOn);
                return true;
            case R.id.prefAC:
                autoConnect = !item.isChecked();
                savePreference("AC", autoConnect);
                showToast(autoConnect ? "Auto connect to the last connected device on start has enabled" : "Auto connect to the last connected device on start has disabled");
                return true;
            case R.id.prefCR:
                sendCarriageReturn = !item.isChecked();
                savePreference( "CR", sendCarriageReturn);
                showToast(sendCarriageReturn ? "Carriage Return char (\\r) will be added to end of sending string" : "Carriage Return char (\\r) will not be added to end of sending string");
                return true;
            case R.id.prefLF:
                sendLineFeed = !item.isChecked();
                savePreference( "LF", sendLineFeed);
                showToast(sendLineFeed ? "Line Feed char (New line, \\n) will be added to end of sending string" : "Line Feed char (New line, \\n) will not be added to end of sending string");
                return true;
            case R.id.option_toggle:
                // A null chat service is mapped to -1, which differs from 3, so the toggle then
                // opens the device picker instead of disconnecting.
                BluetoothService chatService = bluetoothService.chatService;
                // State 3 means connected
                if((chatService != null ? chatService.getState() : -1) != 3){
                    connectDevice();
                } else {
                    disconnectDevice();
                }
                return true;
            case R.id.option_about:
                // Kept when the package lookup throws, so the title still reads with a version.
                String build = "1.0"; // Default in case can't get value caused by NameNotFoundException
                try {
                    PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                    build = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.app_name) + " v" + build)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.license_link);
                AlertDialog dialog = dialogBuilder.show();
                // Set clickable hyper link
                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Bluetooth stuff */
    @Override
    public void onStart() {
        super.onStart();

        boolean serviceStarted;
        try {
            // When Bluetooth is off, setup is deferred to onActivityResult with REQUEST_ENABLE_BT.
            // When the service already exists, a repeated onStart does not rebuild the service.
            if(bluetoothService.bluetoothAdapter.isEnabled()) {
                serviceStarted = bluetoothService.chatService != null;
            }
            else {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                return;
            }

            // The same three steps as the REQUEST_ENABLE_BT result: build the chat service on
            // BluetoothSPP's handler, start it without the flag, then wire the send button and
            // auto-connect.
            if(!serviceStarted) {
                // Start up the Bluetooth serial service
                bluetoothService.chatService = new BluetoothService(bluetoothService.handler);
                bluetoothService.startService(false);
                setupSendAndConnect();
            }
        }
        catch (NullPointerException e) {
            showToast("Something went wrong. Restart & try again");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    if (resultCode == Activity.RESULT_OK) {
                        // User granted permission to turn on Bluetooth, start up the Bluetooth serial service
                        bluetoothService.chatService = new BluetoothService(bluetoothService.handler);
                        bluetoothService.startService(false);
                        setupSendAndConnect();
                    }
                    else {
                        showToast("Unable to grant permission to turn on Bluetooth. Please turn on Bluetooth manually");
                    }
                    break;
                case REQUEST_CONNECT_DEVICE:
                    if (resultCode == Activity.RESULT_OK) {
                        // Set up the service class to connect to the device
                        String address = data.getExtras().getString("device_address");
                        BluetoothDevice device = bluetoothService.bluetoothAdapter.getRemoteDevice(address);
                        bluetoothService.chatService.connect(device);

                        showToast("Connecting");
                        // Each connect attempt also counts as one call to showInterstitialAd.
                        showInterstitialAd();
                    }
                    break;
                default:
                    break;
            }
        } catch(NullPointerException e) {
            showToast("Something went wrong. Restart & try again");
            e.printStackTrace();
        }
    }

    private void setupSendAndConnect(){
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: input "AT" with CR off and LF on becomes "AT\n"; with both on it
                // becomes "AT\r\n".
                textToSend = sendInput.getText().toString();
                if(sendCarriageReturn) {
                    textToSend = textToSend + "\r";
                }
                if(sendLineFeed) {
                    textToSend = textToSend + "\n";
                }
                // Write only while connected (state 3)
                send:
                if(bluetoothService.chatService.getState() == 3) {
                    BluetoothService chatService = bluetoothService.chatService;
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    byte[] bytes = textToSend.getBytes();
                    BluetoothService.ConnectedThread connectedThread;
                    // The state is checked again and connectedThread read while holding the chat
                    // service's monitor, so the thread used was current when the state was 3; the
                    // write itself runs outside the lock.
                    synchronized (chatService) {
                        if(chatService.state != 3) {
                            break send;
                        }
                        connectedThread = chatService.connectedThread;
                    }
                    try {
                        connectedThread.outputStream.write(bytes);
                        // The written bytes are posted with what 3 only after write returns; a
                        // failed write posts nothing, is reported and keeps the input.
                        chatService.handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
                    } catch (IOException e) {
                        showToast("Unable to send");
                        return;
                    }
                }
                if(clearAfterSend) {
                    runOnUiThread(new ClearSendRunnable (MainActivity.this));
                }
            }
        });

        // Setup last connected device
        if(autoConnect) {
            try {
                bluetoothService.connect(lastDeviceAddress);
                showToast("Trying to connect last connected " + lastDeviceName);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** Small stuff */
    public final void applyTheme(int idx) {
        // The theme is saved under the "theme" key that loadPreferences reads; the new
        // MainActivity instance reads it in its onCreate, and this one is then finished after the
        // Bluetooth service stops.
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("theme", idx);
        editor.apply();
        bluetoothService.stopService();
        startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        finish();
        showInterstitialAd();
    }

    public final void applyTextSize(boolean toShowToast) {
        // setTextSize(float) takes the value in sp, so both views use the same scaled size.
        readView.setTextSize(textSize);
        sendInput.setTextSize(textSize);
        if(toShowToast)
            showToast("Text size changed to " + textSize + "sp");
    }

    public final void applyAutoScroll(boolean toShowToast) {
        if(autoScroll) {
            // Bottom gravity keeps the newest lines of the read view in sight; NO_GRAVITY leaves
            // the text anchored to the top.
            readView.setGravity(Gravity.BOTTOM);
            appendToReadView(MainActivity.this, "");
            if(toShowToast) showToast("Auto scroll enabled");
        }
        else{
            readView.setGravity(Gravity.NO_GRAVITY);
            if(toShowToast) showToast("Auto scroll disabled");
        }
    }

    public final void applyKeepScreenOn(boolean toShowToast) {
        if(keepScreenOn) {
            // The flag is set on this activity's window, so it lasts only while this screen is
            // showing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if(toShowToast) showToast("Keep Screen On Enabled");
        }
        else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if(toShowToast) showToast("Keep Screen On Disabled");
        }
    }

    public final void connectDevice() {
        // Check if already connected (state 3)
        BluetoothService chatService = bluetoothService.chatService;
        // An open connection is dropped first, then the device picker always opens; its result
        // comes back as REQUEST_CONNECT_DEVICE in onActivityResult.
        if((chatService != null ? chatService.getState() : -1) == 3) {
            // Already connected to some device, disconnect first
            showToast("Disconnecting currently connected " + bluetoothService.deviceName);
            disconnectDevice();
        }
        // Launch the DeviceList Activity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceList.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    public final void disconnectDevice() {
        // With no chat service yet (Bluetooth not set up), nothing happens.
        BluetoothService chatService = bluetoothService.chatService;
        if(chatService != null) {
            // serviceRunning is false while stop() runs and is set true again only if the service
            // is back in state 0. Otherwise it stays false.
            bluetoothService.serviceRunning = false;
            chatService.stop();
            // Restart listening once the service is back in state 0
            if(bluetoothService.chatService.getState() == 0) {
                bluetoothService.serviceRunning = true;
                bluetoothService.chatService.start(bluetoothService.listenFlag);
            }
        }
    }

    /**
     * The three overloads write to the activity-private store and apply asynchronously; each key
     * must match the one loadPreferences reads (for example "txtSize", "lastDev", "lastDevName").
     */
    public final void savePreference(String prefName, boolean prefValue) {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, prefValue);
        editor.apply();
    }
    void savePreference(String prefName, int prefValues) {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefName, prefValues);
        editor.apply();
    }
    void savePreference(String prefName, String prefValues) {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefName, prefValues);
        editor.apply();
    }
    void loadPreferences(){
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        // Each read uses the field's current value as its default, so missing keys leave the field
        // initializers in place; this must run before the apply helpers in onCreate.
        themeIndex  = prefs.getInt( "theme",
                themeIndex);
        clearAfterSend  = prefs.getBoolean(
                "CAS",
                clearAfterSend);
        autoConnect     = prefs.getBoolean(
                "AC",
                autoConnect);
        autoScroll      = prefs.getBoolean(
                "AS",
                autoScroll);
        keepScreenOn    = prefs.getBoolean(
                "KSO",
                keepScreenOn);

        lastDeviceAddress   = prefs.getString(
                "lastDev",
                lastDeviceAddress);
        lastDeviceName  = prefs.getString(
                "lastDevName",
                lastDeviceName);

        sendCarriageReturn  = prefs.getBoolean("CR", sendCarriageReturn);
        sendLineFeed        = prefs.getBoolean("LF", sendLineFeed);

        textSize                    = prefs.getInt(
                "txtSize",
                textSize);
    }

    /**
     * Both branches show the same short toast; only the API 25 branch catches BadTokenException
     * and prints it instead of crashing.
     */
    public final void showToast(CharSequence text){
        if(useDirectToast) {
            Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
        }
        else { // It'll throw an exception when Nougat 7.1.1 and 7.1.2 cause app dead and relauch again stop until debug from adb logcat
            try {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
            catch(WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public static void appendToReadView(MainActivity mainActivity, CharSequence text) {
        // Static so listener callbacks can call it with the activity; the text is handed to a
        // ToastRunnable posted through runOnUiThread.
        mainActivity.runOnUiThread(new ToastRunnable (mainActivity, text));
    }

    public static void showToastFromCallback(MainActivity mainActivity, CharSequence text) {
        mainActivity.showToast(text);
    }

    // Default back handling, used by the exit dialog buttons
    public static void closeFromInstallDialog(MainActivity mainActivity) {
        // The Install, Later and Never helpers all run the same default back dispatch, which does
        // not pass through this activity's onBackPressed.
        mainActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    public static void closeFromLaterDialog(MainActivity mainActivity) {
        mainActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    public static void closeFromNeverDialog(MainActivity mainActivity) {
        mainActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    public void showInterstitialAd() {
        // When no interstitial is ready, one is loaded; when one is ready, it is shown only if
        // adCounter is a multiple of 4. For example, with an ad ready at counts 0 to 4, only the
        // calls at 0 and 4 show it.
        if(!IronSource.isInterstitialReady())
            IronSource.loadInterstitial();
        else if(adCounter%4 == 0)
            IronSource.showInterstitial("DefaultInterstitial");
        adCounter++;
    }

    /**
     * Incremented on every call, including calls that only load an ad, so loads also advance the
     * show cycle.
     */
    public int adCounter = 0;

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, hence the null check
            // before isConnected.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            if(isConnected) {
                // The banner is reloaded only while its layout exists; onDestroy destroys it after
                // unregistering this receiver.
                if(bannerLayout != null) {
                    IronSource.loadBanner(bannerLayout, "DefaultBanner");
                }
                IronSource.loadInterstitial();
            }
        }
    };
}
