/*
 * Scans for a Bluetooth LE device whose name contains "bosch" in any case, connects to the first
 * one found and reports connection changes to a single listener. setListener starts each search,
 * which ends after 20 seconds or at the first match. The GATT callback posts each state change to
 * the main thread, where connected, gatt and the stored flag are updated before the listener hears
 * "bosch_connected" or "disconnected". A non-null gatt marks a connection that is opening or open,
 * so no second scan or connect starts while it exists.
 */
package com.obromex.dd.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/** Finds the Bosch BLE device by name, connects, and reports the state to one listener on the main thread. */
public class BoschConnectionManager {

    public interface Listener {
        void onConnectionStateChanged(String state);
    }

    /**
     * Scan length in ms; once it passes, scanTimeout stops the search, and nothing scans again
     * until setListener is called.
     */
    private static final long SCAN_PERIOD = 20000;
    private static BoschConnectionManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private boolean connected;

    private final Runnable scanTimeout = this::stopScan;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // The gatt check drops results that still arrive after the first match, so only one
            // connection is opened.
            if (gatt == null && name != null && name.toLowerCase().contains("bosch")) {
                stopScan();
                gatt = device.connectGatt(context, false, gattCallback);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // GATT callbacks arrive on a Binder thread; posting to the main handler keeps these
            // fields and the listener on one thread.
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("beaconConnected", true).apply();
                    notifyListener("bosch_connected");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = false;
                    // Closing and clearing gatt on disconnect lets the next setListener start a
                    // fresh scan.
                    bluetoothGatt.close();
                    gatt = null;
                    notifyListener("disconnected");
                }
            });
        }
    };

    private BoschConnectionManager(Context context) {
        this.context = context;
    }

    public static synchronized BoschConnectionManager getInstance(Context context) {
        // Keeping the application context means the shared instance does not hold on to an
        // activity.
        if (instance == null) instance = new BoschConnectionManager(context.getApplicationContext());
        return instance;
    }

    /** Replaces the listener and, unless connected or already connecting, starts a new search. */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (!connected && gatt == null) {
            // startScan returns early while a scanner is set, so stopping first cancels the
            // earlier scan and timeout and gives each call a full 20-second window.
            stopScan();
            startScan();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanner != null || adapter == null || !adapter.isEnabled()) return;
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        scanner.startScan(scanCallback);
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private void notifyListener(String state) {
        if (listener != null) listener.onConnectionStateChanged(state);
    }
}
