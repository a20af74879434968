package com.zalvovan.richwars;

import com.zalvovan.N2.ZalvovanS.ZalvovanS;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.utils.Device;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.MobileAppTrackerManager;
import kr.co.seltetro.utils.ZalvovanIap;

/**
 * Plays the game's native side (libgame is absent): records what the Java side hands the game and answers where the
 * game would. The packages that declare these natives are instrumented (robolectric.properties), so natives that are
 * not shadowed here return their default value.
 */
public class GameSide {
    public static final List<String> calls = new ArrayList<>();
    public static boolean useExpansion = false;

    public static void reset() {
        calls.clear();
        useExpansion = false;
    }

    public static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static boolean called(String call) {
        synchronized (calls) {
            return calls.contains(call);
        }
    }

    public static final Class<?>[] SHADOWS = {
            Moodo.class, GatewayNatives.class, DeviceNatives.class, TrackerNatives.class, SdkNatives.class,
            IapNatives.class, PlatformNatives.class };

    @Implements(MoodoMarble.class)
    public static class Moodo extends ShadowActivity {
        @Implementation
        protected static boolean UseApkExpansionDownloader() {
            record("UseApkExpansionDownloader");
            return useExpansion;
        }

        @Implementation
        protected static void nativeOnLowMemory() {
            record("nativeOnLowMemory");
        }
    }

    @Implements(Gateway.class)
    public static class GatewayNatives {
        @Implementation
        protected static void nativeRunParam(String strParam) {
            record("nativeRunParam(" + strParam + ")");
        }

        @Implementation
        protected static void nativeInviteMessageParam(String strParam) {
            record("nativeInviteMessageParam(" + strParam + ")");
        }

        @Implementation
        protected static void nativeKeyboardHide() {
            record("nativeKeyboardHide");
        }

        @Implementation
        protected static boolean nativeOnPause() {
            record("nativeOnPause");
            return true;
        }

        @Implementation
        protected static boolean nativeOnResume() {
            record("nativeOnResume");
            return true;
        }

        @Implementation
        protected static void nativeOnStop() {
            record("nativeOnStop");
        }
    }

    @Implements(Device.class)
    public static class DeviceNatives {
        @Implementation
        protected static void NativeKeyboardHight(float keyboardhight) {
            record("NativeKeyboardHight(" + keyboardhight + ")");
        }

        @Implementation
        protected static void NativeRequestInviteUrl(String url) {
            record("NativeRequestInviteUrl(" + url + ")");
        }

        @Implementation
        protected static void NativeSetText(String info) {
            record("NativeSetText(" + info + ")");
        }
    }

    @Implements(MobileAppTrackerManager.class)
    public static class TrackerNatives {
        @Implementation
        protected static void nativeReceiveDeepLink(String deepLink) {
            record("nativeReceiveDeepLink(" + deepLink + ")");
        }
    }

    @Implements(ZalvovanS.class)
    public static class SdkNatives {
        @Implementation
        protected static void NativeInitialize() {
            record("NativeInitialize");
        }

        @Implementation
        protected static void NativeOnResult(int state, int result, String domain, String message, String json) {
            record("NativeOnResult(" + state + "," + result + "," + domain + "," + message + "," + json + ")");
        }
    }

    @Implements(ZalvovanIap.class)
    public static class IapNatives {
        @Implementation
        protected static void NativeResultCreateIAP(boolean create) {
            record("NativeResultCreateIAP(" + create + ")");
        }

        @Implementation
        protected static void NativePurchases(String chargeInfo) {
            record("NativePurchases(" + chargeInfo + ")");
        }

        @Implementation
        protected static void NativePurchasesError(String errorMessage) {
            record("NativePurchasesError(" + errorMessage + ")");
        }

        @Implementation
        protected static void NativeRemainTransactions(String purchaseInfo) {
            record("NativeRemainTransactions(" + purchaseInfo + ")");
        }
    }

    @Implements(F3PlatformUtil.class)
    public static class PlatformNatives {
        @Implementation
        protected static void nativeSetWritablePathType(int type) {
            record("nativeSetWritablePathType(" + type + ")");
        }
    }
}
