package kr.co.seltetro.ShortRangeCommunications.nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;

import java.nio.charset.StandardCharsets;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsAdvertiserBase;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;

public class N2NFCAdvertiser extends ShortRangeCommunicationsAdvertiserBase {

    private boolean mIsAdvertising = false;

    public N2NFCAdvertiser(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    @Override
    public void start(String payload) {
        stop();
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", payload.getBytes(StandardCharsets.UTF_8)));
        NfcAdapter.getDefaultAdapter(mContext).setNdefPushMessage(message, ShortRangeCommunicationsManager.getInstance().getActivity());
        mIsAdvertising = true;
        setEndTimer();
        onStart();
    }

    @Override
    public void stop() {
        removeEndTimer();
        if (mIsAdvertising) {
            mIsAdvertising = false;
            NfcAdapter.getDefaultAdapter(mContext).setNdefPushMessage(null, ShortRangeCommunicationsManager.getInstance().getActivity());
            onStop();
        }
    }
}
