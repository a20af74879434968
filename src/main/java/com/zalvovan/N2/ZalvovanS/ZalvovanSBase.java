/*
 * Holds static state shared by subclasses: zone and login flags, a singleton, the host Activity,
 * the Cocos2d-x GL view and per-key connect options. Two helpers hand a Runnable to the UI thread
 * or the GL render thread, so mActivity and mGLView must be assigned before either is called.
 * EChannel maps each login channel among a constant name, a numeric code and a display name.
 */
package com.zalvovan.N2.ZalvovanS;

import android.app.Activity;

import com.zalvovan.Session;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressWarnings("unused")
public class ZalvovanSBase {

    protected static boolean mZoneReal = false;
    protected static boolean mLogin = false;
    
    protected static ZalvovanS mInstance = null;

    protected static Activity mActivity = null;
    protected static Cocos2dxGLSurfaceView mGLView = null;

    protected static HashMap<Integer, Session.ChannelConnectOption> mConnectOption = null;

    /**
     * Activity.runOnUiThread runs the task at once if already on the main thread, otherwise posts
     * it.
     */
    static void UiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    /**
     * queueEvent runs the task later on the GL render thread, not on the caller's thread.
     */
    static void GLViewThread(Runnable runnable) {
        mGLView.queueEvent(runnable);
    }    

    public enum EChannel {
        CHANNEL_EVERY_ZALVOVAN("CHANNEL_EVERY_ZALVOVAN",  0, "EveryZalvovan"),
        CHANNEL_FACEBOOK(       "CHANNEL_FACEBOOK",         1, "Facebook"),
        CHANNEL_KAKAO(          "CHANNEL_KAKAO",            2, "Kakao"),
        CHANNEL_GOOGLEPLUS(     "CHANNEL_GOOGLEPLUS",       5, "GooglePlus"),
        CHANNEL_GAMECENTER(     "CHANNEL_GAMECENTER",       6, " GameCenter"),
        CHANNEL_NAVER(          "CHANNEL_NAVER",            7, "Naver");

        private String value;
        private int channelCode;
        private String channel;
        private EChannel(String value, int channelCode, String channel) {
            this.value = value;
            this.channelCode = channelCode;
            this.channel = channel;
        }

        public String getValue() {
            return value;
        }

        public int getChannelCode() {
            return channelCode;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Exact, case-sensitive match on the display name, so "everyzalvovan" finds nothing; no
         * match returns null.
         */
        public static EChannel getEChannel(String channel)
        {
            for (EChannel nmchannel : EChannel.values()) {
                if (nmchannel.getChannel().equals(channel)) {
                    return nmchannel;
                }
            }
            return null;
        }

        /**
         * Linear scan over the codes; 3 and 4 have no constant, so getEChannel(3) returns null.
         */
        public static EChannel getEChannel(int channelCode)
        {
            for (EChannel nmchannel : EChannel.values()) {
                if (nmchannel.getChannelCode() == channelCode) {
                    return nmchannel;
                }
            }
            return null;
        }

        public static String getChannel(int channelCode) {
            return getEChannel(channelCode).getChannel();
        }

        /**
         * Unlike getEChannel(String), this matches the constant-name value ignoring case:
         * "channel_every_zalvovan" yields "EveryZalvovan"; no match returns null.
         */
        public static String getChannel(String value) {
            for (EChannel nmchannel : EChannel.values()) {
                if (nmchannel.getValue().equalsIgnoreCase(value)) {
                    return nmchannel.getChannel();
                }
            }

            return null;
        }
    } // end of EChannel enum

}
