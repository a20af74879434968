package kr.co.seltetro.ShortRangeCommunications;

import android.content.Context;
import android.os.Handler;

/**
 * Advertising side; start receives the payload to broadcast, normally built with
 * N2PayloadUtil.generatorPayload.
 */
public abstract class ShortRangeCommunicationsAdvertiserBase extends ShortRangeCommunicationsBase {

    public ShortRangeCommunicationsAdvertiserBase(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

//    region Override Functions
//    [NOTE] 하위 클래스에서는 반드시 이 메소드를 구현하여야 함
    public abstract void start(String payload);
//    endregion
}
