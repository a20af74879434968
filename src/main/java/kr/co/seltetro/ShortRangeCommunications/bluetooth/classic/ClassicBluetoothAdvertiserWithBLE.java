package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.content.Context;
import android.os.Handler;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyAdvertiser;

public class ClassicBluetoothAdvertiserWithBLE extends ClassicBluetoothAdvertiser {

    private BluetoothLowEnergyAdvertiser mBluetoothLowEnergyAdvertiser = null;
    private String mData = null;

    public ClassicBluetoothAdvertiserWithBLE(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface, boolean bleAdvertiseSupported) {
        super(context, handler, shortRangeCommunicationsInterface);
        if (bleAdvertiseSupported) {
            mBluetoothLowEnergyAdvertiser = new BluetoothLowEnergyAdvertiser(context, handler, null);
        }
    }

    @Override
    public void start(String data) {
        super.start(data);
        mData = data;
    }

    @Override
    public void onDiscoverable() {
        super.onDiscoverable();
        if (mBluetoothLowEnergyAdvertiser != null && mData != null) {
            mBluetoothLowEnergyAdvertiser.setServiceName(mServiceName);
            mBluetoothLowEnergyAdvertiser.setActionDuration(mActionDuration);
            mBluetoothLowEnergyAdvertiser.start(mData);
        }
    }

    @Override
    public void stop() {
        super.stop();
        mData = null;
        if (mBluetoothLowEnergyAdvertiser != null) {
            mBluetoothLowEnergyAdvertiser.stop();
        }
    }
}
