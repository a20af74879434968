package kr.co.seltetro.ShortRangeCommunications.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.UUID;

import kr.co.seltetro.ShortRangeCommunications.N2PayloadUtil;
import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsBase;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsScannerBase;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiser;
import kr.co.seltetro.utils.Gateway;

public class N2BluetoothManager {

    public static final int REQUEST_DISCOVERABLE = 20002;
    public static final int REQUEST_PERMISSION = 20003;

    private static N2BluetoothManager mInstance = null;
    private Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BroadcastReceiver mReceiver = null;

    public static N2BluetoothManager getInstance() {
        if (mInstance == null) {
            mInstance = new N2BluetoothManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    public boolean isSupportedBluetooth() {
        return mBluetoothAdapter != null;
    }

    public boolean isSupportedBluetoothLowEnergy() {
        return isSupportedBluetooth() && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isSupportedScanBluetoothLowEnergy() {
        return isSupportedBluetoothLowEnergy();
    }

    public boolean isSupportedAdvertiseBluetoothLowEnergy() {
        return isSupportedBluetoothLowEnergy() && mBluetoothAdapter.isMultipleAdvertisementSupported();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ShortRangeCommunicationsBase worker) {
        if (requestCode == REQUEST_DISCOVERABLE && resultCode > 0 && worker instanceof ClassicBluetoothAdvertiser) {
            ((ClassicBluetoothAdvertiser) worker).onDiscoverable();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ShortRangeCommunicationsBase worker) {
        if (requestCode != REQUEST_PERMISSION || !(worker instanceof ShortRangeCommunicationsScannerBase)) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((ShortRangeCommunicationsScannerBase) worker).start();
        } else {
            Activity activity = ShortRangeCommunicationsManager.getInstance().getActivity();
            if (activity != null && !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Gateway.GLViewThread(new Runnable() {
                    @Override
                    public void run() {
                        ShortRangeCommunicationsManager.nativeNeverAskPermissionAccessCoarseLocation();
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    public boolean checkPermission() {
        ShortRangeCommunicationsManager manager = ShortRangeCommunicationsManager.getInstance();
        if (manager.checkAccessCoarseLocationPermission()) {
            return true;
        }
        if (manager.getActivity() != null) {
            manager.getActivity().requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSION);
        }
        return false;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        unRegisterReceiver();
        mReceiver = receiver;
        mContext.registerReceiver(receiver, filter);
    }

    public void unRegisterReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public static ArrayList<String> generateCharacteristicUUIDs(String serviceName, int count) {
        ArrayList<String> uuids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            uuids.add(N2UUIDGenerator.generateCharacteristicUUID(serviceName, i));
        }
        return uuids;
    }

    public static String getPayloadData(String payload, String serviceName, UUID serviceUUID) {
        int count = payload.split(",").length - 1;
        return N2PayloadUtil.getPayloadData(payload, serviceUUID.toString(), generateCharacteristicUUIDs(serviceName, count));
    }
}
