package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashSet;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsScannerBase;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

public class ClassicBluetoothScanner extends ShortRangeCommunicationsScannerBase {

    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private HashSet<String> mFoundAddresses = new HashSet<>();
    private boolean mIsScanning = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                if (device != null && name != null && mFoundAddresses.add(device.getAddress())) {
                    String data = N2BluetoothManager.getPayloadData(name, mServiceName, mServiceUUID);
                    if (!data.equals("")) {
                        sendPayload(data);
                    }
                }
            } else if (mIsScanning) {
                mBluetoothAdapter.startDiscovery();
            }
        }
    };

    public ClassicBluetoothScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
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
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        N2BluetoothManager.getInstance().registerReceiver(mReceiver, filter);
        mFoundAddresses.clear();
        mIsScanning = mBluetoothAdapter.startDiscovery();
        if (mIsScanning) {
            setEndTimer();
            onStart();
        } else {
            N2BluetoothManager.getInstance().unRegisterReceiver();
            onStop();
        }
    }

    @Override
    public void stop() {
        removeEndTimer();
        if (mIsScanning) {
            mIsScanning = false;
            mBluetoothAdapter.cancelDiscovery();
            N2BluetoothManager.getInstance().unRegisterReceiver();
            onStop();
        }
    }
}
