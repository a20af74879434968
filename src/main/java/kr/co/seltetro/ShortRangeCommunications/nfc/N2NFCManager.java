package kr.co.seltetro.ShortRangeCommunications.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

public class N2NFCManager {

    private static N2NFCManager mInstance = null;
    private NfcAdapter mNfcAdapter = null;

    public static N2NFCManager getInstance() {
        if (mInstance == null) {
            mInstance = new N2NFCManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public boolean isSupportedNFC() {
        return mNfcAdapter != null;
    }
}
