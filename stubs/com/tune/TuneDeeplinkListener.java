/* Stand-in for the Tune SDK's TuneDeeplinkListener (outside code, not served by any registry). */
package com.tune;

public interface TuneDeeplinkListener {
    void didReceiveDeeplink(String deeplink);

    void didFailDeeplink(String error);
}
