package kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsScannerBase;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

public class BluetoothLowEnergyScanner extends ShortRangeCommunicationsScannerBase {

    private BluetoothLeScanner mScanner = null;
    private HashSet<String> mFoundAddresses = new HashSet<>();

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mScanner != null && mFoundAddresses.add(result.getDevice().getAddress())) {
                result.getDevice().connectGatt(mContext, false, new PayloadReader());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            stop();
        }
    };

    private class PayloadReader extends BluetoothGattCallback {
        private List<BluetoothGattCharacteristic> mCharacteristics = null;
        private ArrayList<String> mPayload = new ArrayList<>();

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(mServiceUUID);
            if (service == null) {
                gatt.disconnect();
                return;
            }
            mCharacteristics = service.getCharacteristics();
            mPayload.add(mServiceUUID.toString());
            readNext(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mPayload.add(characteristic.getUuid().toString() + ":" + characteristic.getStringValue(0));
            readNext(gatt);
        }

        private void readNext(BluetoothGatt gatt) {
            if (mPayload.size() - 1 < mCharacteristics.size()) {
                gatt.readCharacteristic(mCharacteristics.get(mPayload.size() - 1));
                return;
            }
            gatt.disconnect();
            String data = N2BluetoothManager.getPayloadData(TextUtils.join(",", mPayload), mServiceName, mServiceUUID);
            if (!data.equals("")) {
                sendPayload(data);
            }
        }
    }

    public BluetoothLowEnergyScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    @Override
    public void start() {
        stop();
        if (!checkServiceName()) {
            onStop();
            return;
        }
        if (!N2BluetoothManager.getInstance().checkPermission()) {
            return;
        }
        mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (mScanner == null) {
            onStop();
            return;
        }
        mFoundAddresses.clear();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(mServiceUUID)).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanner.startScan(Collections.singletonList(filter), settings, mScanCallback);
        setEndTimer();
        onStart();
    }

    @Override
    public void stop() {
        removeEndTimer();
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
            onStop();
        }
    }
}
