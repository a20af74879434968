package kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsAdvertiserBase;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

public class BluetoothLowEnergyAdvertiser extends ShortRangeCommunicationsAdvertiserBase {

    private static final String TAG = "BLEAdvertiser";

    private BluetoothLeAdvertiser mAdvertiser = null;
    private BluetoothGattServer mGattServer = null;
    private boolean mIsAdvertising = false;

    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            mIsAdvertising = true;
            setEndTimer();
            onStart();
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.e(TAG, "advertise failed: " + errorCode);
            stop();
            onStop();
        }
    };

    private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (mGattServer != null) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, Arrays.copyOfRange(value, Math.min(offset, value.length), value.length));
            }
        }
    };

    public BluetoothLowEnergyAdvertiser(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    @Override
    public void start(String data) {
        stop();
        mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        if (!checkServiceName() || data == null || data.equals("") || mAdvertiser == null) {
            Log.e(TAG, "cannot advertise " + data);
            onStop();
            return;
        }
        String[] values = data.split(",");
        ArrayList<String> uuids = N2BluetoothManager.generateCharacteristicUUIDs(mServiceName, values.length);
        BluetoothGattService service = new BluetoothGattService(mServiceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < values.length; i++) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuids.get(i)), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.setValue(values[i]);
            service.addCharacteristic(characteristic);
        }
        mGattServer = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).openGattServer(mContext, mGattServerCallback);
        mGattServer.addService(service);

        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true)
                .build();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(mServiceUUID))
                .build();
        mAdvertiser.startAdvertising(settings, advertiseData, mAdvertiseCallback);
    }

    @Override
    public void stop() {
        removeEndTimer();
        if (mGattServer != null) {
            mAdvertiser.stopAdvertising(mAdvertiseCallback);
            mGattServer.close();
            mGattServer = null;
        }
        if (mIsAdvertising) {
            mIsAdvertising = false;
            onStop();
        }
    }
}
