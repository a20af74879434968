package com.zalvovan.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalvovan.Log;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "FcmListenerService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken : " + token);
        getSharedPreferences("FcmRefreshedToken", Context.MODE_PRIVATE).edit().putString("fcmRegistrationId", token).apply();
    }
}
