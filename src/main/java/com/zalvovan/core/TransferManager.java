/*
 * Routes a Transfer.TransferMessage to the ITransfer registered under the message's receiver name,
 * through one shared instance. Transfers are registered with addTransfer, keyed by their kit name,
 * and send looks the receiver up and hands the message to it, returning a status code.
 */
package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;

import java.util.HashMap;
import java.util.Map;

public class TransferManager {

    private static final String TAG = TransferManager.class.getCanonicalName();

    /**
     * The holder class is initialized by the JVM on the first call, so the instance is created
     * lazily and exactly once.
     */
    public static TransferManager getInstance() {
        return TransferManagerHolder.instance;
    }

    private static class TransferManagerHolder {
        static final TransferManager instance = new TransferManager();
    }

    private TransferManager() {
        transferMap = new HashMap<>();
	}

	private Map<String, ITransfer> transferMap;
	void addTransfer(final ITransfer transfer) {
	    Log.v(TAG, "addTransfer : " + transfer);
	    // A second transfer with the same kit name replaces the first.
	    transferMap.put(transfer.getKitName(), transfer);
	}

	/**
	 * Returns 0 when delivered, 1 for a null message, 2 for a null or empty receiver, and 3 when
	 * no transfer is registered under that receiver.
	 */
	public int send(final Transfer.TransferMessage message) {
	    Log.v(TAG, "send : " + message);

		if(message == null) {
            Log.e(TAG, "receiver is null or empty");
			return 1;
		}
		final String receiver = message.receiver;
		if(TextUtils.isEmpty(receiver)) {
			Log.e(TAG, "receiver is null or empty");
			return 2;
		}
		final ITransfer transfer = transferMap.get(receiver);
		if(transfer == null) {
			Log.e(TAG, "receiver is null");
			return 3;
        }
        transfer.onReceived(message);
		return 0;
	}
}
