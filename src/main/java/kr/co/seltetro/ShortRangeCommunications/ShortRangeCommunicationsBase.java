package kr.co.seltetro.ShortRangeCommunications;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

/**
 * Shared configuration, callbacks and the automatic stop timer for short-range scanning and
 * advertising.
 */
public abstract class ShortRangeCommunicationsBase {

    // 최대 동작 지속 시간 - 약 2분
    private static final int MAX_ACTION_DURATION = 120;

    //    region Member Variables
    // Context
    protected Context mContext = null;

    // Handler
    protected Handler mHandler = null;

//  전송을 위한 Configuration 변수들
    // 전송할 Service Name, Service UUID
    protected String mServiceName = null;
    /**
     * Derived from mServiceName by setServiceName; null when the name is empty or the UUID could
     * not be built.
     */
    protected UUID mServiceUUID = null;

    // 최대 동작 지속 시간을 정의하기 위한 Runnable
    private Runnable mEndTimerRunnable = null;

    // 서비스 동작 지속시간 저장
    protected int mActionDuration = MAX_ACTION_DURATION;

//  콜백 인터페이스 변수
    protected ShortRangeCommunicationsInterface mShortRangeCommunicationsInterface = null;
//    endregion

//    region Constructor

    public ShortRangeCommunicationsBase(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        mContext = context;
        mHandler = handler;
        mShortRangeCommunicationsInterface = shortRangeCommunicationsInterface;
    }
//    endregion

//    region Public Functions

    // 서비스 이름 세팅
    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
        if (mServiceName == null || mServiceName.equalsIgnoreCase("")) {
            mServiceUUID = null;
        }
        else {
            // Keeps mServiceUUID in step with the name so checkServiceName can rely on both.
            mServiceUUID = makeServiceUUID(mServiceName);
        }
    }

    //  콜백 인터페이스 세팅
    public void setShortRangeCommunicationsInterface(ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        mShortRangeCommunicationsInterface = shortRangeCommunicationsInterface;
    }

    /**
     * Zero or negative durations are ignored; larger values are capped at 120 seconds, e.g. 300
     * becomes 120.
     */
    public void setActionDuration(int duration) {
        if (duration > 0) {
            mActionDuration = Math.min(MAX_ACTION_DURATION, duration);
        }
    }

//    [NOTE] 하위 클래스에서는 반드시 이 메소드를 구현하여야 함
    public abstract void stop();

//    endregion

//    region Common

    //  스캔한 페이로드 전송
    protected void sendPayload(String payload) {
        if (mShortRangeCommunicationsInterface != null) {
            mShortRangeCommunicationsInterface.scannedPayload(payload);
        }
    }

    // 동작 시작 콜백
    protected void onStart() {
        if (mShortRangeCommunicationsInterface != null) {
            mShortRangeCommunicationsInterface.onStart();
        }
    }

    // 동작 정지 콜백
    protected void onStop() {
        if (mShortRangeCommunicationsInterface != null) {
            mShortRangeCommunicationsInterface.onStop();
        }
    }

    //  서비스 이름 검증
    protected boolean checkServiceName() {
        if (mServiceName == null || mServiceName.equals("") || mServiceUUID == null) {
            return false;
        }

        return true;
    }

//    endregion

//    region Timer Functions
    // 최대 동작 지속 시간 설정
    protected boolean setEndTimer() {
        // Returns false when no Handler is set or posting fails, in which case the operation will
        // not stop on its own.
        boolean ret = true;
        if (mHandler != null) {
            // A new Runnable replaces the field without removing any earlier one, so call
            // removeEndTimer before setting again or the old one can still fire.
            mEndTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the Handler's thread after the delay, so subclasses' stop must be
                    // callable from there.
                    stop();
                }
            };

            try {
                // mActionDuration is in seconds while postDelayed takes milliseconds.
                mHandler.postDelayed(mEndTimerRunnable, mActionDuration * 1000);
            } catch (Exception ex) {
                ret = false;
            }
        }
        else {
            ret = false;
        }

        return ret;
    }

    // 최대 동작 지속 시간 해제
    protected void removeEndTimer() {
        if (mHandler != null && mEndTimerRunnable != null) {
            try {
                mHandler.removeCallbacks(mEndTimerRunnable);
                mEndTimerRunnable = null;
            }catch(Exception ex) { }
        }
    }

//    endregion

//    region Utility Functions

    private UUID makeServiceUUID(String serviceName) {
        UUID serviceUUID = null;

        try {
            // Any failure parsing the generated string leaves the result null.
            serviceUUID = UUID.fromString(N2UUIDGenerator.generateServiceUUID(serviceName));
        } catch (Exception e) {

        }

        return serviceUUID;
    }
//    endregion
}
