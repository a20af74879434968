/*
 * Delivers operation results to native code. onSuccess and onError fill in defaults and funnel
 * into onResult, which posts a Runnable through Gateway.GLViewThread that calls
 * ZalvovanS.NativeOnResult.
 */
package com.zalvovan.N2.ZalvovanS;

import kr.co.seltetro.utils.Gateway;

public class NMResult 
{
    public static void onResult(final int state, final int result, final String domain, final String message, final String json)
    {
        Gateway.GLViewThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Nulls become empty strings inside the Runnable, so native code receives non-null
                // domain, message and json from this path.
                String strDomain = domain;
                if (strDomain == null) strDomain = "";

                String strMessage = message;
                if (strMessage == null) strMessage = "";

                String strjson = json;
                if (strjson == null) strjson = "";

                ZalvovanS.NativeOnResult(state, result, strDomain, strMessage, strjson);
            }
        });
    }


    public static void onSuccess(int state, String json)
    {
        // Success is result 0 with empty domain and message; the one-argument overload also sends
        // an empty json.
        onResult(state, 0, "", "", json);
    }

    public static void onSuccess(int state)
    {
        onSuccess(state, "");
    }

    public static void onError(int state, String json)
    {
        // Errors use the fixed code 0x10001 with empty domain and message.
        onResult(state, 0x10001, "", "", json);
    }

    public static void onError(int state)
    {
        onError(state, "");
    }
}
