package kr.co.seltetro.ShortRangeCommunications.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

public class N2NFCScanner {

    public interface N2NFCScannerInterface {
        void scannedPayload(String payload);
    }

    private N2NFCScannerInterface mN2NFCScannerInterface = null;

    public void setN2NFCScannerInterface(N2NFCScannerInterface n2NFCScannerInterface) {
        mN2NFCScannerInterface = n2NFCScannerInterface;
    }

    public void onNewIntent(Intent intent) {
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || mN2NFCScannerInterface == null) {
            return;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null && messages.length > 0) {
            byte[] payload = ((NdefMessage) messages[0]).getRecords()[0].getPayload();
            mN2NFCScannerInterface.scannedPayload(new String(payload, StandardCharsets.UTF_8));
        }
    }
}
