/*
 * An Android Service that keeps one GATT connection per device address. Each address's state,
 * pending writes and running write are held in maps guarded by the service's monitor. The shared
 * callback moves a connection through connected and services discovered, then to communicating
 * when the subclass's getCommunication agrees, and then calls sendCmdAfterConnected.
 * Characteristic and descriptor writes are queued per address and started one at a time, with each
 * write callback starting the next. Notifications go to prasedata. On disconnect, the address's
 * queue and handle are dropped, commucateInit runs and an optional reconnect follows.
 */
package com.quavidex.ble.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavidex.ble.callback.BleScanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Base BLE service: scanning, GATT connections per address, notifications and queued writes.
 * Subclasses supply the communication set-up and the protocol.
 */
public abstract class BlePublicApi extends Service {
    private static final String TAG = "BlePublicApi";

    /** Connection state broadcast, extras EXTRA_ADDRESS and EXTRA_STATE. */
    public static final String ACTION_CONNECT_STATE = "com.quavidex.ble.ACTION_CONNECT_STATE";
    public static final String EXTRA_ADDRESS = "com.quavidex.ble.EXTRA_ADDRESS";
    public static final String EXTRA_STATE = "com.quavidex.ble.EXTRA_STATE";

    /**
     * Values returned by getBleAdapterState; NONE means onCreate obtained no adapter.
     */
    public static final int ADAPTER_STATE_ON = 0;
    public static final int ADAPTER_STATE_OFF = 1;
    public static final int ADAPTER_STATE_NONE = 2;

    /**
     * Per-address connection states. Their values are distinct bits (1, 2, 4, 8), but an address
     * holds only one at a time because setConnectState replaces the stored value.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SERVICES_DISCOVERED = 4;
    public static final int STATE_COMMUNICATING = 8;

    /**
     * Descriptor looked up on a characteristic to switch on notifications from the device.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Open GATT handle per address; the entry is removed once that handle reports a disconnect.
     */
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * Last state set per address; getConnectState reports DISCONNECTED for addresses that are
     * absent.
     */
    private final Map<String, Integer> mConnectStates = new HashMap<>();
    /**
     * Writes waiting to start, kept per address in arrival order.
     */
    private final Map<String, LinkedList<GattOperation>> mOperations = new HashMap<>();
    /**
     * Write that has been started and is awaiting its callback; while an address has an entry
     * here, enqueue only appends.
     */
    private final Map<String, GattOperation> mRunning = new HashMap<>();
    /**
     * Callback of the one running scan, or null when no scan is running.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * When true, a reported disconnect triggers connect again on the same address.
     */
    private boolean mNeedAutoReConnect;
    /**
     * When true, each state change is also broadcast as ACTION_CONNECT_STATE.
     */
    private boolean mNeedConnectStatusBroadcast;

    /**
     * Called after an address disconnects and its handle is closed, before the DISCONNECTED state
     * is set.
     */
    public abstract void commucateInit(String addr);

    /**
     * Called from onDestroy after every handle has been closed and all maps are cleared.
     */
    public abstract void commucateInitAall();

    /**
     * Called once services are discovered; returning true moves the address to COMMUNICATING and
     * triggers sendCmdAfterConnected.
     */
    public abstract boolean getCommunication(String addr);

    public abstract boolean isCommunicte(String addr);

    public abstract void sendCmdAfterConnected(String addr);

    /**
     * Receives each notified characteristic change, on the GATT callback's thread.
     */
    public abstract void prasedata(String addr, BluetoothGattCharacteristic characteristic);

    /**
     * Receives the bytes of each characteristic write that finished with GATT_SUCCESS.
     */
    public abstract void writeDataCallback(String addr, byte[] value);

    /**
     * Receives every finished characteristic write with its status, whether it succeeded or not.
     */
    public abstract void reliableWriteDataCallback(String addr, byte[] value, int status);

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a BluetoothManager, the adapter stays null, so every method that checks
        // getBleAdapterState returns early.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // The scan is stopped before the connections are torn down.
        stopScan();
        // Clearing happens under the monitor, the same lock the GATT callbacks take before
        // touching these maps.
        synchronized (this) {
            for (BluetoothGatt gatt : mGatts.values()) {
                gatt.close();
            }
            mGatts.clear();
            mConnectStates.clear();
            mOperations.clear();
            mRunning.clear();
        }
        // The subclass is reset only after all maps are empty.
        commucateInitAall();
        super.onDestroy();
    }

    public void setNeedAutoReConnect(boolean needAutoReConnect) {
        mNeedAutoReConnect = needAutoReConnect;
    }

    public void setNeedConnectStatusBroadcast(boolean needConnectStatusBroadcast) {
        mNeedConnectStatusBroadcast = needConnectStatusBroadcast;
    }

    public int getBleAdapterState() {
        if (mBluetoothAdapter == null) {
            return ADAPTER_STATE_NONE;
        }
        return mBluetoothAdapter.isEnabled() ? ADAPTER_STATE_ON : ADAPTER_STATE_OFF;
    }

    public synchronized boolean startScan(final BleScanCallback callback) {
        // Fails when the adapter is missing or switched off.
        if (getBleAdapterState() != ADAPTER_STATE_ON) {
            return false;
        }
        // A running scan is stopped first, so the new callback replaces the old one instead of
        // both reporting.
        if (mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.onScanCallback(device, rssi, scanRecord);
            }
        };
        return mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public synchronized boolean stopScan() {
        // Clears the callback even when it cannot stop the scan, and returns true only when a scan
        // was actually stopped.
        if (mLeScanCallback == null || getBleAdapterState() != ADAPTER_STATE_ON) {
            mLeScanCallback = null;
            return false;
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mLeScanCallback = null;
        return true;
    }

    public synchronized boolean connect(String addr) {
        // checkBluetoothAddress accepts only the uppercase colon form, so an address written in
        // lowercase hex is rejected here.
        if (getBleAdapterState() != ADAPTER_STATE_ON || !BluetoothAdapter.checkBluetoothAddress(addr)) {
            return false;
        }
        // Reconnecting replaces any old handle: that handle is closed and its pending and running
        // writes are dropped, since they were bound to it.
        BluetoothGatt old = mGatts.remove(addr);
        if (old != null) {
            old.close();
            mOperations.remove(addr);
            mRunning.remove(addr);
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);
        // autoConnect false requests a direct connection, and every state change arrives at the
        // shared mGattCallback.
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            return false;
        }
        mGatts.put(addr, gatt);
        // CONNECTING is recorded while the monitor is held, so the callback's CONNECTED state
        // cannot be written before it.
        setConnectState(addr, STATE_CONNECTING);
        return true;
    }

    public synchronized void disconnect(String addr) {
        BluetoothGatt gatt = mGatts.get(addr);
        if (gatt != null) {
            // Only requests the disconnect; the handle is closed and removed when the callback
            // reports DISCONNECTED.
            gatt.disconnect();
        }
    }

    public synchronized int getConnectState(String addr) {
        Integer state = mConnectStates.get(addr);
        // Addresses absent from the map read as DISCONNECTED.
        return state == null ? STATE_DISCONNECTED : state;
    }

    /**
     * Returns null when the address has no handle, or when the service or characteristic is
     * absent, including before services are discovered.
     */
    public synchronized BluetoothGattCharacteristic getWriteCharateristic(String addr, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = mGatts.get(addr);
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(characteristicUuid);
    }

    /**
     * Enables notifications on the characteristic; the descriptor write is queued with the data writes.
     */
    public synchronized boolean setCharateristicNotification(String addr, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = mGatts.get(addr);
        BluetoothGattCharacteristic characteristic = getWriteCharateristic(addr, serviceUuid, characteristicUuid);
        // setCharacteristicNotification only enables delivery on this side; the descriptor write
        // below tells the device.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // If the characteristic lacks the descriptor, local delivery stays enabled and true is
        // still returned.
        if (descriptor != null) {
            // Queued rather than written at once, because Android lets only one GATT write be in
            // progress per connection.
            enqueue(addr, new GattOperation(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
        }
        return true;
    }

    /**
     * Queues the packets for writing one after another; false when the device or characteristic is missing.
     */
    public synchronized boolean writeData(String addr, BluetoothGattCharacteristic characteristic, ArrayList<byte[]> data) {
        // An empty list queues nothing but still returns true.
        if (characteristic == null || mGatts.get(addr) == null) {
            return false;
        }
        // Each packet becomes its own write, queued in list order.
        for (byte[] packet : data) {
            enqueue(addr, new GattOperation(characteristic, packet));
        }
        return true;
    }

    /**
     * The caller must hold the monitor; both callers are synchronized methods.
     */
    private void enqueue(String addr, GattOperation operation) {
        LinkedList<GattOperation> queue = mOperations.get(addr);
        if (queue == null) {
            queue = new LinkedList<>();
            mOperations.put(addr, queue);
        }
        queue.add(operation);
        // Starts the queue only when no write is in flight; otherwise the write callback starts
        // the next one.
        if (!mRunning.containsKey(addr)) {
            runNext(addr);
        }
    }

    private void runNext(String addr) {
        // Clearing the running entry first leaves the address idle when the queue is empty, so the
        // next enqueue starts at once.
        mRunning.remove(addr);
        LinkedList<GattOperation> queue = mOperations.get(addr);
        BluetoothGatt gatt = mGatts.get(addr);
        // Polls until a write starts. A write that fails to start is logged and dropped, and the
        // loop tries the next one. The loop stops once the handle is gone.
        while (gatt != null && queue != null && !queue.isEmpty()) {
            GattOperation operation = queue.poll();
            if (operation.start(gatt)) {
                // Trace: two packets are queued and the first starts and is recorded here. Its
                // onCharacteristicWrite calls runNext, which starts the second. The second's
                // callback finds the queue empty and leaves the address idle.
                mRunning.put(addr, operation);
                return;
            }
            Log.e(TAG, "gatt operation not started: " + addr);
        }
    }

    /**
     * Synchronized because GATT callbacks call it without holding the monitor.
     */
    private synchronized void setConnectState(String addr, int state) {
        mConnectStates.put(addr, state);
        if (mNeedConnectStatusBroadcast) {
            Intent intent = new Intent(ACTION_CONNECT_STATE);
            intent.putExtra(EXTRA_ADDRESS, addr);
            intent.putExtra(EXTRA_STATE, state);
            sendBroadcast(intent);
        }
    }

    /**
     * One callback object serves every connection; each call takes the address from the gatt
     * handle it is given.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String addr = gatt.getDevice().getAddress();
            Log.e(TAG, "onConnectionStateChange " + addr + " status " + status + " newState " + newState);
            // Service discovery starts as soon as the link is up, and its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setConnectState(addr, STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only the handle that reported is removed from mGatts; a newer handle that
                // connect has already put for the address stays.
                synchronized (BlePublicApi.this) {
                    mOperations.remove(addr);
                    mRunning.remove(addr);
                    if (mGatts.get(addr) == gatt) {
                        mGatts.remove(addr);
                    }
                }
                // The reporting handle is closed after it leaves the maps and is not reused.
                gatt.close();
                // Order: the subclass reset, then the DISCONNECTED state and its broadcast, then
                // the optional reconnect.
                commucateInit(addr);
                setConnectState(addr, STATE_DISCONNECTED);
                if (mNeedAutoReConnect) {
                    connect(addr);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String addr = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered failed " + addr + " status " + status);
                // A failed discovery becomes a disconnect, whose callback then does the cleanup
                // and any reconnect.
                gatt.disconnect();
                return;
            }
            setConnectState(addr, STATE_SERVICES_DISCOVERED);
            // SERVICES_DISCOVERED is set first, so a broadcast listener sees both steps when
            // communication is set up.
            if (getCommunication(addr)) {
                setConnectState(addr, STATE_COMMUNICATING);
                sendCmdAfterConnected(addr);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            prasedata(gatt.getDevice().getAddress(), characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String addr = gatt.getDevice().getAddress();
            byte[] value;
            synchronized (BlePublicApi.this) {
                GattOperation operation = mRunning.get(addr);
                // Reports the bytes of the write this queue started, and falls back to the
                // characteristic's value when no queued write was running.
                value = operation != null ? operation.value : characteristic.getValue();
                // The next write starts before the subclass callbacks run, so a slow callback does
                // not hold up the queue.
                runNext(addr);
            }
            // writeDataCallback sees only successful writes, while reliableWriteDataCallback below
            // sees every status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeDataCallback(addr, value);
            }
            reliableWriteDataCallback(addr, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BlePublicApi.this) {
                // A descriptor write, such as the notification enable, frees the queue the same
                // way whatever its status.
                runNext(gatt.getDevice().getAddress());
            }
        }
    };

    /**
     * One queued characteristic or descriptor write.
     */
    private static class GattOperation {
        /**
         * Exactly one of characteristic and descriptor is set, depending on which constructor was
         * used.
         */
        final BluetoothGattCharacteristic characteristic;
        final BluetoothGattDescriptor descriptor;
        final byte[] value;

        GattOperation(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.descriptor = null;
            this.value = value;
        }

        GattOperation(BluetoothGattDescriptor descriptor, byte[] value) {
            this.characteristic = null;
            this.descriptor = descriptor;
            this.value = value;
        }

        boolean start(BluetoothGatt gatt) {
            if (descriptor != null) {
                // The value is set just before the write, so each operation writes its own bytes
                // even though several packets share one characteristic object.
                descriptor.setValue(value);
                return gatt.writeDescriptor(descriptor);
            }
            characteristic.setValue(value);
            // Returns false when the stack refuses to start the write, and runNext then moves on
            // to the next operation.
            return gatt.writeCharacteristic(characteristic);
        }
    }
}
