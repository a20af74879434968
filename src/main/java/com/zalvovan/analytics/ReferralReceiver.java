/*
 * Handles the Play Store install-referrer broadcast and builds market URLs that carry a referrer.
 * On receipt it first forwards the intent to every other install-referrer receiver in the same
 * package, then checks the extras, the action and the URL-decoded referrer string. The decoded
 * referrer is split into key/value pairs. An adKey found among them is saved through
 * SessionDataManager, and sendInstall runs at once when the session has already reached
 * INITIALIZED. makeReferralUrl produces the encoded form of that referrer, which onReceive
 * decodes.
 */
package com.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.storage.SessionDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver {
    static final String TAG = "REFERRER";

    private static final String REFERRAL_RECEIVER_PREF = "referral_receiver_data";

    private static final String[] EXPECTED_PARAMETERS = new String[]{
        "serviceName",
        "serviceVersion",
        "serviceLocale",
        "category",
        "key",
        "referralGameCode",
        "installGameCode"
    };

    /**
     * Per-instance guard so one receiver object forwards the broadcast at most once.
     */
    private boolean isSendOtherBroadcastReceiver = false;

    boolean isSendOtherBroadcastReceiver() {
        return this.isSendOtherBroadcastReceiver;
    }

    void setSendOtherBroadcastReceiver(boolean isSendOtherBroadcastReceiver) {
        this.isSendOtherBroadcastReceiver = isSendOtherBroadcastReceiver;
    }

    private void sendOtherBroadcastReceiver(Context context, Intent intent) {
        if (isSendOtherBroadcastReceiver() == true) {
            Log.v(TAG, "already sent.");
            return;
        }
        // Set before the null checks, so a failed attempt is not retried by this instance either.
        setSendOtherBroadcastReceiver(true);

        Log.v(TAG, "sendOtherBroadcastReceiver. start");
        
        if (context == null) {
            Log.e(TAG, "sendOtherBroadcastReceiver. context is null");
            return;
        }
        // Looks up every receiver registered for the install-referrer action, in any package; the
        // loop below narrows them.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);
        if (receivers == null) {
            Log.v(TAG, "sendOtherBroadcastReceiver. receivers is null");
            return;
        }
        for (ResolveInfo resolveInfo : receivers) {
            String action = intent.getAction();
            // Keeps only receivers in this app's package, only when the incoming action is the
            // install-referrer one, and skips this class itself so onReceive does not call itself.
            if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())
                && "com.android.vending.INSTALL_REFERRER".equals(action)
                && !getClass().getName().equals(resolveInfo.activityInfo.name)) {

                Log.v(TAG, "trigger onReceive: class: " + resolveInfo.activityInfo.name);

                try {
                    // Reflection needs a public no-argument constructor; any Throwable, including
                    // a missing class or a bad cast, is logged and the loop goes on to the next
                    // receiver.
                    BroadcastReceiver broadcastReceiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                    broadcastReceiver.onReceive(context, intent);
                } catch (Throwable e) {
                    Log.e(TAG, "error in BroadcastReceiver " + resolveInfo.activityInfo.name + e);
                }
            }
        }
        Log.v(TAG, "sendOtherBroadcastReceiver. end");
    }

    private static final String LOGIN = "login";
    private static final String START = "start";
    private static final int NONE = 0;
    private static final int BEFORE = 1;
    private static final int AFTER = 2;
    static final int LOGIN_DETAIL_ID = 12;
    static final int START_DETAIL_ID = 11;
    static final int PROMOTION = 102;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "ReferralReceiver onReceive. start");

        // Forwarding runs before any validation, so other receivers get the intent even when this
        // one rejects it below.
        sendOtherBroadcastReceiver(context, intent);

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "empty data");
            return;
        }

        Log.d(TAG, "ReferralReceiver onReceive : " + extras);

        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            Log.d(TAG, "this is not the right intent");
            return;
        }

        String referrer = extras.getString("referrer");
        if (referrer == null || referrer.length() == 0) {
            Log.d(TAG, "empty referrer");
            return;
        }
        try {
            // Reverses the URLEncoder step of makeReferralUrl, turning %26 and %3D back into & and
            // =; a malformed escape such as a lone % throws IllegalArgumentException and ends
            // processing.
            referrer = URLDecoder.decode(referrer, "UTF-8");
            Log.d(TAG, "referrer data : " + referrer);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "malformed referrer : " + e.getMessage());
            return;
        }

        // referrer 에 "netmarbles" 문자열이 포함되어 있어야 한다.
        if (!referrer.contains("netmarbles")) {
            Log.d(TAG, "is not ZalvovanS game");
            return;
        }

        Map<String, String> referralParams = new HashMap<String, String>();

        String[] params = referrer.split("&"); // & 를 기준으로 파라미터를 구분한다.
        for (String param : params) {
            // Pairs with no '=' or an empty value are skipped; "a=b=c" keeps only "b", and a
            // repeated key keeps its last value. Example: "serviceName=x&adKey=42" gives
            // {serviceName=x, adKey=42}.
            String[] value = param.split("="); // = 를 기준으로 key, value를 구분한다.
            if (value.length < 2) {
                continue;
            }
            referralParams.put(value[0], value[1]);
        }

        if (referralParams.containsKey("adKey")) {
            String adKey = referralParams.get("adKey");
            Log.d(TAG, "adKey contains. adKey : " + adKey);
            // Stored before the session check, so the key is kept even when sessionStatus is null
            // or not yet initialized.
            SessionDataManager.setAdKey(context, adKey);
            SessionImpl sessionImpl = SessionImpl.getInstance();
            SessionStatus sessionStatus = sessionImpl.getStatus();
            if (sessionStatus == null) {
                Log.e(TAG, "sessionStatus is null.");
                return;
            }
            Log.v(TAG, "sessionStatus : " + sessionStatus);
            // Status values are compared numerically, so every status ordered at or after
            // INITIALIZED triggers the send here.
            if (sessionStatus.getValue() >= SessionStatus.INITIALIZED.getValue()) {
                // broadcast가 session init 보다 늦게 호출되는 경우에는 여기서 호출.
                Log.v(TAG, "sessionStatus is initialized. sendInstall");
                sessionImpl.sendInstall();
            }
        }

        Log.d(TAG, "ReferralReceiver onReceive. end");
    }

    public static String makeReferralUrl(String gameWebUrl, int adKey) {
        if (gameWebUrl != null) {
            if (gameWebUrl.contains("market://")) {
                /** referrer URL */
                StringBuffer referrer = new StringBuffer();
                referrer.append("serviceName=netmarbles");
                referrer.append("&");
                referrer.append("adKey=");
                // With adKey 7 the raw referrer ends "&adKey=7"; after encoding, & and = become
                // %26 and %3D, so the referrer stays one query value.
                referrer.append(adKey);
                
                // Starts as the unencoded text, which is appended as-is if UTF-8 encoding throws.
                String encodedReferrer = referrer.toString();
                try {
                    encodedReferrer = URLEncoder.encode(referrer.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                StringBuilder referralUrl = new StringBuilder();
                referralUrl.append(gameWebUrl);
                // Appended with "&", so gameWebUrl is expected to already carry a query string.
                referralUrl.append("&referrer=");
                referralUrl.append(encodedReferrer);
                
                Log.d(TAG, "referralUrl : " + referralUrl.toString());
                
                gameWebUrl = referralUrl.toString();
            } else {
                Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
            }
        }

        return gameWebUrl;
    }

}
