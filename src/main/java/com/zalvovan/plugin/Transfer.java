package com.zalvovan.plugin;

import android.os.Bundle;

import com.zalvovan.core.TransferManager;

public class Transfer {
    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        public int resultCode;
        public Bundle requestParams;
        public Bundle resultData;
    }

    public static int send(TransferMessage message) {
        return TransferManager.getInstance().send(message);
    }
}
