/*
 * Drives the app's Bluetooth LE code through Robolectric's shadows of the adapter, device and
 * GATT. connectFromTheMainScreen taps the main screen's connect button, feeds scan results to the
 * registered scan callbacks and picks the speaker from the list dialog. connectSpeaker then offers
 * the audio and OAD services, answers the notification set-up by hand and returns the GATT; it is
 * public and static, so other test classes can call it. The first test pushes frames through the
 * GATT callback and checks the acks, the animation flag and the OTA broadcasts. The second checks
 * FileActivity's file filter and its result.
 */
package com.quavidex.btota;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.quavidex.btota.activity.FileActivity;
import com.quavidex.btota.ble.BleManager;
import com.quavidex.btota.ble.ProtocolConfig;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.activity.StartupTest;
import com.quavidex.btsmartlittedream.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.click;
import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BLE link to the speaker from the main screen (scan, connect, speech frames and acks, OTA replies) and the OTA file picker. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * The speaker's address, used both to find the device and to check the link state.
     */
    public static final String MAC = "00:11:22:33:44:55";
    /**
     * The standard Client Characteristic Configuration descriptor UUID; a client writes to it to
     * switch notifications on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a characteristic that can be written and notify, with a CCC descriptor, and adds it
     * to the service. This lets the app find it after discovery and write the descriptor to enable
     * notifications.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /** The speaker found by a scan from the main screen's connect button, then chosen in the list. */
    private static BluetoothGatt connectFromTheMainScreen(MainActivity main) throws InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Switches the adapter on and grants the permissions before the tap. The scan and connect
        // permissions are given as plain strings.
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        click(main, R.id.img_right_connect);
        // Sets up two devices: one with no name, and the speaker, which gets the name "Speaker".
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothDevice speaker = adapter.getRemoteDevice(MAC);
        shadowOf(speaker).setName("Speaker");
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()); // the scan starts on its own thread
        // Every registered callback receives three results: the unnamed device, then the speaker
        // twice with different signal strengths. The list must therefore drop the first result and
        // merge the duplicates.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(unnamed, -60, new byte[0]);
            scan.onLeScan(speaker, -50, new byte[0]);
            scan.onLeScan(speaker, -40, new byte[0]);
        }
        // Runs the main looper so the scan results reach the list dialog before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.getListView();
        assertEquals(1, rows.getAdapter().getCount()); // unnamed dropped, the same MAC once
        // Tapping the only row connects to the speaker, and idling lets that connection attempt
        // run.
        shadowOf(rows).performItemClick(0);
        ShadowLooper.idleMainLooper();
        List<BluetoothGatt> gatts = shadowOf(speaker).getBluetoothGatts();
        // The device keeps every GATT opened on it, so the last one is the connection this tap
        // made.
        return gatts.get(gatts.size() - 1);
    }

    /** The speaker connected from the main screen: chosen, linked, its services found and its notifications on. */
    public static BluetoothGatt connectSpeaker(MainActivity main) throws InterruptedException {
        BluetoothGatt gatt = connectFromTheMainScreen(main);
        // At this point the GATT exists, but the application does not yet report a device.
        assertFalse(CSmartApplication.getInstance().getHasDevice());
        BluetoothGattService audio = new BluetoothGattService(ProtocolConfig.AUDIO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic alink = characteristic(audio, ProtocolConfig.CHARATERISTIC_WRITE_READ);
        // The OAD service carries the image-notify characteristic, on which the later OTA replies
        // arrive, plus the block-request characteristic.
        BluetoothGattService oad = new BluetoothGattService(ProtocolConfig.oadService_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(oad, ProtocolConfig.oadImageNotify_UUID);
        characteristic(oad, ProtocolConfig.oadBlockRequest_UUID);
        shadowOf(gatt).addDiscoverableService(audio);
        shadowOf(gatt).addDiscoverableService(oad);
        // Only the audio characteristic is allowed to enable notifications.
        shadowOf(gatt).allowCharacteristicNotification(alink);
        // Reporting the connection leads, once the looper idles, to the app writing
        // ENABLE_NOTIFICATION_VALUE. The next assertion reads that write back.
        shadowOf(gatt).notifyConnection(MAC);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, alink.getDescriptor(CCC), BluetoothGatt.GATT_SUCCESS); // the stack's reply
        // Once the descriptor reply is in, the link counts as communicating and the application
        // reports a device.
        assertTrue(BleManager.getInstance().getmBleApi().isCommunicte(MAC));
        assertTrue(CSmartApplication.getInstance().getHasDevice());
        return gatt;
    }

    @Test
    public void speakerButtonFramesAreAckedAndOtaRepliesBroadcast() throws Exception {
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothGatt gatt = connectSpeaker(main);
        // Looks the characteristics up through the returned GATT's services, so they are the
        // objects connectSpeaker built.
        BluetoothGattCharacteristic alink = gatt.getService(ProtocolConfig.AUDIO_SERVICE).getCharacteristic(ProtocolConfig.CHARATERISTIC_WRITE_READ);
        BluetoothGattCharacteristic identify = gatt.getService(ProtocolConfig.oadService_UUID).getCharacteristic(ProtocolConfig.oadImageNotify_UUID);

        // Collects every ACTION_SETTING and ACTION_BLOCK broadcast in order for the OTA checks
        // below.
        List<Intent> ota = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Constants.ACTION_SETTING);
        filter.addAction(Constants.ACTION_BLOCK);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ota.add(intent);
            }
        }, filter);

        // "start talking" then "stop" from the speaker: each acked with AA 01 01 01 53, speech starts and stops
        byte[] ack = {(byte) 0xaa, 1, 1, 1, 0x53};
        alink.setValue(new byte[]{(byte) 0xa5, 1, 1, 1, 0x58});
        // Delivers the frame through the GATT callback as a notification. The ack must be the
        // latest write, and the animation flag must be on.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, alink);
        assertArrayEquals(ack, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(CSmartApplication.getInstance().isAnimation());
        // Reports the ack's write as finished, as the stack would, before the next frame arrives.
        shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, alink, BluetoothGatt.GATT_SUCCESS);
        // The second frame differs from the first only in bytes 1 and 2 and gets the same ack.
        alink.setValue(new byte[]{(byte) 0xa5, 2, 2, 1, 0x58});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, alink);
        assertArrayEquals(ack, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, alink, BluetoothGatt.GATT_SUCCESS);
        // The flag clears asynchronously, so it is polled while the main looper runs.
        waitFor(() -> !CSmartApplication.getInstance().isAnimation()); // the recording ends

        // Sends two replies on the image-notify characteristic. The first should yield a setting
        // broadcast with its boolean extra true. The second should yield a block broadcast whose
        // int extra equals its last byte, 7.
        identify.setValue(new byte[]{4, (byte) 0xa2, 1, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, identify);
        identify.setValue(new byte[]{4, (byte) 0xa3, 1, 7});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, identify);
        // Broadcasts are delivered on the main looper, so it runs before the receiver's list is
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, ota.size());
        assertTrue(ota.get(0).getBooleanExtra(Constants.INTENT_SETTING, false));
        assertEquals(7, ota.get(1).getIntExtra(Constants.INTENT_BLOCK, -1));
        identify.setValue(new byte[]{4, (byte) 0xa2}); // a short reply from the speaker
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, identify);
        ShadowLooper.idleMainLooper();
        // The two-byte reply adds no broadcast, so the count stays at 2.
        assertEquals(2, ota.size());

        // the app's own command goes out on the same characteristic; a disconnect clears the device
        BleManager.getInstance().setData(MAC, new byte[]{1, 2});
        // setData's bytes go out unchanged as the latest write on the audio characteristic.
        assertArrayEquals(new byte[]{1, 2}, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(gatt).notifyDisconnection(MAC);
        ShadowLooper.idleMainLooper();
        // After the disconnect and an idle, both the application's device flag and the link state
        // are cleared.
        assertFalse(CSmartApplication.getInstance().getHasDevice());
        assertFalse(BleManager.getInstance().getmBleApi().isCommunicte(MAC));
        // the speech engine finishes the stopped recognition on its own threads: let it end within this test
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of a 100 ms real sleep, each followed by one second of main-looper
            // time. This lets callbacks posted from those threads run before the test ends.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    public void otaFilePickerListsOnlyTheOtherImageTypeAndReturnsThePath() throws Exception {
        // Creates a temporary folder with three files: an OTAB image, an OTAA image, and a text
        // file whose name also contains OTAB.
        File dir = Files.createTempDirectory("ota").toFile();
        File wanted = new File(dir, "speaker_OTAB_2.bin");
        Files.write(wanted.toPath(), new byte[]{1});
        Files.write(new File(dir, "speaker_OTAA_2.bin").toPath(), new byte[]{1});
        Files.write(new File(dir, "notes_OTAB.txt").toPath(), new byte[]{1});
        // Stores the folder under "path" in the "file_load" preferences before the picker starts;
        // the test relies on the picker listing that folder.
        app.getSharedPreferences("file_load", Context.MODE_PRIVATE).edit().putString("path", dir.getPath()).commit();

        FileActivity picker = Robolectric.buildActivity(FileActivity.class,
                new Intent(app, FileActivity.class).putExtra(Constants.INTENT_TYPE, 'A')).setup().get();
        ListView files = picker.findViewById(R.id.lw_file);
        assertEquals(1, files.getAdapter().getCount());
        shadowOf(files).performItemClick(0);
        picker.findViewById(R.id.tv_confirm).performClick();
        // Confirming after the row tap should return result code 15, carry the chosen file's
        // absolute path, and finish the picker.
        assertEquals(15, shadowOf(picker).getResultCode());
        assertEquals(wanted.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra(FileActivity.EXTRA_FILENAME));
        assertTrue(picker.isFinishing());
    }
}
