package kr.co.seltetro.ShortRangeCommunications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager.*;

/** Short-range communication on Robolectric's Bluetooth adapter, from the start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, ShortRangeTest.Natives.class })
public class ShortRangeTest {
    @Implements(ShortRangeCommunicationsManager.class)
    public static class Natives {
        @Implementation
        protected static void nativeBluetoothDenied() {
            GameSide.record("nativeBluetoothDenied");
        }

        @Implementation
        protected static void nativeNeverAskPermissionAccessCoarseLocation() {
            GameSide.record("nativeNeverAskPermissionAccessCoarseLocation");
        }

        @Implementation
        protected static void nativeScannedPayload(String payload) {
            GameSide.record("nativeScannedPayload(" + payload + ")");
        }

        @Implementation
        protected static void nativeOnStop() {
            GameSide.record("nativeOnStop");
        }

        @Implementation
        protected static void nativeOnStart() {
            GameSide.record("nativeOnStart");
        }
    }

    private static final String[] LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION };

    @Before
    public void setUp() {
        GameSide.reset();
    }

    /** A peer's discovery broadcast: a device at address whose Bluetooth name is the given one. */
    private static void found(Activity activity, String address, String name) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .putExtra(BluetoothDevice.EXTRA_NAME, name));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void supportAnswersFromTheDevice() {
        StartTest.start();
        assertTrue(JniIsSupportedBluetooth());
        assertFalse(JniIsSupportedBluetoothLowEnergy());
        assertFalse(JniIsSupportedScanBluetoothLowEnergy());
        assertFalse(JniIsSupportedAdvertiseBluetoothLowEnergy());
        assertFalse(JniIsSupportedNFC());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        StartTest.start();
        assertTrue(JniIsSupportedBluetoothLowEnergy());
        assertTrue(JniIsSupportedScanBluetoothLowEnergy());
    }

    @Test
    public void advertisedPayloadIsScannedBySameServiceOnly() {
        MoodoMarble activity = StartTest.start();
        ShadowActivity shadow = shadowOf(activity);
        JniSetServiceName("richwars-room");
        JniSetActionDuration(300);
        JniSelectMode(MODE_ADVERTISE_CLASSIC);
        JniStartAdvertising("P77,Kim");
        ShadowActivity.IntentForResult discoverable = shadow.getNextStartedActivityForResult();
        assertEquals(20002, discoverable.requestCode);
        assertEquals(120, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        shadow.receiveResult(discoverable.intent, 120, null);
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeOnStart"));
        String advertised = BluetoothAdapter.getDefaultAdapter().getName();

        JniSetServiceName("other-room");
        JniSelectMode(MODE_ADVERTISE_CLASSIC);
        JniStartAdvertising("X1,Lee");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 120, null);
        String otherService = BluetoothAdapter.getDefaultAdapter().getName();

        JniSetServiceName("richwars-room");
        JniSelectMode(MODE_SCAN_CLASSIC);
        ShadowLooper.idleMainLooper();
        assertEquals(2, StartTest.count("nativeOnStop"));
        assertFalse(JniCheckAccessCoarseLocationPermission());
        JniStartScan();
        assertEquals(20003, shadow.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        assertTrue(JniCheckAccessCoarseLocationPermission());
        activity.onRequestPermissionsResult(20003, LOCATION, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowLooper.idleMainLooper();
        assertEquals(3, StartTest.count("nativeOnStart"));

        found(activity, "00:11:22:33:44:55", otherService);
        found(activity, "00:11:22:33:44:66", advertised);
        found(activity, "00:11:22:33:44:66", advertised);
        assertEquals(GameSide.calls.toString(), 1, GameSide.calls.stream().filter(c -> c.startsWith("nativeScannedPayload")).count());
        assertTrue(GameSide.called("nativeScannedPayload(P77,Kim)"));
        JniStop();
        ShadowLooper.idleMainLooper();
        assertEquals(3, StartTest.count("nativeOnStop"));
    }

    @Test
    public void lowEnergyAdvertiserIsReadByLowEnergyScanner() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        StartTest.start();
        JniSetServiceName("richwars-room");
        JniSelectMode(MODE_ADVERTISE_LOW_ENERGY);
        JniStartAdvertising("P77,Kim");
        ShadowLooper.idleMainLooper();
        assertEquals(1, StartTest.count("nativeOnStart"));
        // The advertiser's GATT service is what a peer's scanner reads.
        Object advertiser = ReflectionHelpers.getField(ShortRangeCommunicationsManager.getInstance(), "mWorker");
        BluetoothGattService service = ((BluetoothGattServer) ReflectionHelpers.getField(advertiser, "mGattServer")).getServices().get(0);

        JniSelectMode(MODE_SCAN_LOW_ENERGY);
        JniStartScan();
        ShadowLooper.idleMainLooper();
        assertEquals(1, StartTest.count("nativeOnStop"));
        assertEquals(2, StartTest.count("nativeOnStart"));
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(peer, null, -40, 0));
        }
        shadowOf(shadowOf(peer).getBluetoothGatts().get(0)).addDiscoverableService(service);
        shadowOf(peer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeScannedPayload(P77,Kim)"));
        JniStop();
    }

    @Test
    public void advertiseAndScanWaitForEnableAndDiscoverable() {
        MoodoMarble activity = StartTest.start();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        JniSetServiceName("richwars-room");
        JniSelectMode(MODE_ADVERTISE_AND_SCAN);
        JniStartAdvertisingAndScan("P77,Kim");
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(4096, enable.requestCode);
        shadow.receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, StartTest.count("nativeBluetoothDenied"));

        JniStartAdvertisingAndScan("P77,Kim");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult discoverable = shadow.getNextStartedActivityForResult();
        assertEquals(20002, discoverable.requestCode);
        ShadowLooper.idleMainLooper();
        assertFalse(GameSide.called("nativeOnStart"));
        shadow.receiveResult(discoverable.intent, 120, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, StartTest.count("nativeOnStart"));
        JniStop();
        ShadowLooper.idleMainLooper();
        assertEquals(1, StartTest.count("nativeOnStop"));

        JniStartAdvertisingAndScan("P77,Kim");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, StartTest.count("nativeBluetoothDenied"));
        JniStop();
    }

    @Test
    public void locationRefusedForGoodTellsTheGameAndSettingsOpen() {
        MoodoMarble activity = StartTest.start();
        JniSetServiceName("richwars-room");
        JniSelectMode(MODE_SCAN_CLASSIC);
        JniStartScan();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        activity.onRequestPermissionsResult(20003, LOCATION, new int[] { PackageManager.PERMISSION_DENIED });
        ShadowLooper.idleMainLooper();
        assertFalse(GameSide.called("nativeNeverAskPermissionAccessCoarseLocation"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
        activity.onRequestPermissionsResult(20003, LOCATION, new int[] { PackageManager.PERMISSION_DENIED });
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeNeverAskPermissionAccessCoarseLocation"));
        assertFalse(GameSide.called("nativeOnStart"));

        assertTrue(JniStartAppSettingsConfigActivity());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalvovan.richwars", settings.getDataString());
    }
}
