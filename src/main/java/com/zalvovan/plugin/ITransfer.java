package com.zalvovan.plugin;

public interface ITransfer {
    String getKitName();

    void onReceived(Transfer.TransferMessage message);
}
