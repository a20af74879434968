package kr.co.seltetro.ShortRangeCommunications;

public interface ShortRangeCommunicationsInterface {
    void scannedPayload(String payload);

    void onStart();

    void onStop();
}
