/*
 * Sends a push message to one player by wrapping that single player ID in a one-element list,
 * which is the form N2ZalvovanSPush takes.
 */
package com.zalvovan.N2.ZalvovanS;

import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush;

public class NMPush extends ZalvovanSBase
{
    public static void sendPushNotification(int state, String PlayerID, String message)
    {
        List<String> playerIDList = new ArrayList<String>();
        playerIDList.add(PlayerID);
        
        N2ZalvovanSPush.JsendPushNotification(message, playerIDList);
    }
}
