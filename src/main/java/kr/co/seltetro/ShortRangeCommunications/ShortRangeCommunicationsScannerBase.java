/*
 * Base type for scanners: selectMode's worker must extend it for startScan to reach start, which
 * takes no payload, unlike advertisers.
 */
package kr.co.seltetro.ShortRangeCommunications;

import android.content.Context;
import android.os.Handler;

public abstract class ShortRangeCommunicationsScannerBase extends ShortRangeCommunicationsBase {

    public ShortRangeCommunicationsScannerBase(Context _context, Handler _handler, ShortRangeCommunicationsInterface _shortRangeCommunicationsInterface){
        super(_context, _handler, _shortRangeCommunicationsInterface);
    }

    public abstract void start();
}
