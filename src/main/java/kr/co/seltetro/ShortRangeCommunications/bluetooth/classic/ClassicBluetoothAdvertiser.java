package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import kr.co.seltetro.ShortRangeCommunications.N2PayloadUtil;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsAdvertiserBase;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;

public class ClassicBluetoothAdvertiser extends ShortRangeCommunicationsAdvertiserBase {

    private static final String TAG = "ClassicBTAdvertiser";

    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private String mPayload = null;
    private String mOriginalName = null;
    private boolean mIsAdvertising = false;

    public ClassicBluetoothAdvertiser(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    @Override
    public void start(String data) {
        stop();
        if (!checkServiceName()) {
            Log.e(TAG, "no service name");
            onStop();
            return;
        }
        mPayload = N2PayloadUtil.generatorPayload(data, mServiceUUID.toString(), N2BluetoothManager.generateCharacteristicUUIDs(mServiceName, data.split(",").length));
        if (mPayload.equals("")) {
            Log.e(TAG, "no payload for " + data);
            mPayload = null;
            onStop();
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, mActionDuration);
        ShortRangeCommunicationsManager.getInstance().getActivity().startActivityForResult(intent, N2BluetoothManager.REQUEST_DISCOVERABLE);
    }

    public void onDiscoverable() {
        if (mPayload == null || mIsAdvertising) {
            return;
        }
        mOriginalName = mBluetoothAdapter.getName();
        mBluetoothAdapter.setName(mPayload);
        mIsAdvertising = true;
        setEndTimer();
        onStart();
    }

    @Override
    public void stop() {
        removeEndTimer();
        mPayload = null;
        if (mIsAdvertising) {
            mIsAdvertising = false;
            mBluetoothAdapter.setName(mOriginalName);
            onStop();
        }
    }
}
