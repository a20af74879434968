package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Result;

/**
 * Bridge for Zalvovan PC authentication. JnetmarblePCAuthenticate is called from native code, and
 * the result returns through nativeZalvovanPCAuthenticateListener.
 */
public class N2ZalvovanSPC {
    public static class N2ZalvovanPCAuthenticate {
        public Result result;
        public String playerID;
        public String publicToken;
    }

    public static ZalvovanPC.AuthenticateListener mZalvovanPCAuthenticateListener = new ZalvovanPC.AuthenticateListener() {
        @Override
        public void onAuthenticated(final Result result, final String playerID, final String publicToken) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                public void run() {
                    // Result, player ID and public token are sent together as one JSON object,
                    // including on failure.
                    N2ZalvovanPCAuthenticate obj = new N2ZalvovanPCAuthenticate();

                    obj.result = result;
                    obj.playerID = playerID;
                    obj.publicToken = publicToken;

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(obj);

                    nativeZalvovanPCAuthenticateListener(result.isSuccess(), jsonString.toString(), jsonString.toString().length());
                }
            });
        }
    };

    /**
     * Authentication starts on the UI thread. The listener used is the one stored at the time of
     * the call, which N2ZalvovanSManager can replace.
     */
    public static void JnetmarblePCAuthenticate() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZalvovanPC.authenticate(mZalvovanPCAuthenticateListener);
            }
        });
    }

    public static native void nativeZalvovanPCAuthenticateListener(boolean isSuccess, String result, int resultStrlen);
}
