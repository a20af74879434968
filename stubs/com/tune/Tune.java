/* Stand-in for the Tune SDK's Tune (outside code, not served by any registry): keeps the keys, ids, install
   referrer and measured events (Tune.events) instead of sending them; without a Tune server there is no
   deferred deeplink, which the deeplink listener is told. */
package com.tune;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tune implements ITune {
    public static final List<TuneEvent> events = new ArrayList<>();
    private static Tune sInstance;
    public final String advertiserId, conversionKey;
    public boolean existingUser;
    public String userId, facebookUserId, googleUserId, installReferrer;

    private Tune(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new Tune(advertiserId, conversionKey);
        }
        return sInstance;
    }

    public static Tune getInstance() {
        return sInstance;
    }

    @Override
    public void setExistingUser(boolean existing) {
        existingUser = existing;
    }

    @Override
    public void registerDeeplinkListener(TuneDeeplinkListener listener) {
        listener.didFailDeeplink("no deferred deeplink for this install");
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setFacebookUserId(String userId) {
        facebookUserId = userId;
    }

    @Override
    public void setGoogleUserId(String userId) {
        googleUserId = userId;
    }

    @Override
    public void measureEvent(String eventName) {
        measureEvent(new TuneEvent(eventName));
    }

    @Override
    public void measureEvent(TuneEvent event) {
        events.add(event);
    }
}
