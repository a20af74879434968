/* Stand-in for the Tune SDK's ITune (outside code, not served by any registry). */
package com.tune;

public interface ITune {
    void setExistingUser(boolean existing);

    void registerDeeplinkListener(TuneDeeplinkListener listener);

    void setUserId(String userId);

    void setFacebookUserId(String userId);

    void setGoogleUserId(String userId);

    void measureEvent(String eventName);

    void measureEvent(TuneEvent event);
}
