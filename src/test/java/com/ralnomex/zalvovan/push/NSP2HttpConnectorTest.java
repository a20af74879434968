package com.ralnomex.zalvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.ralnomex.zalvovan.push.exception.InvalidParameterException;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.PlatformServer;

/** The NSP2 push client against the front end named in res/raw/push_config. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class })
public class NSP2HttpConnectorTest {
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Parcelable result = message.getData().getParcelable(NSP2HttpConnector.KEY_RESULT);
            results.add(result == null ? "null" : result);
        }
    };

    private Object next() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return results.remove();
    }

    @Test
    public void registerUpdateAndReadAll() throws Exception {
        PlatformServer server = PlatformServer.start();
        Robolectric.buildActivity(MoodoMarble.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        String key = NSP2HttpConnector.generateDeviceKey(app, "02:00:00:00:00:" + (System.nanoTime() % 90 + 10));
        MobileDeviceInfo device = new MobileDeviceInfo("14", key, "robolectric", "15", "02:00:00:00:00:01", "sim");
        PushInfo push = new PushInfo("reg-1", 1, "richwars", "1.0");

        NSP2HttpConnector.sendPushRegistration(app, "tok en", device, push, handler);
        RegisterPushInfo_Res registered = (RegisterPushInfo_Res) next();
        assertEquals(0, registered.errorCode);
        assertEquals(key, registered.mobileInfo.deviceKey);
        assertEquals("reg-1", registered.pushInfo.pushRegistrationID);
        List<PlatformServer.Request> sent = server.received("/push/frontend");
        PlatformServer.Request request = sent.get(sent.size() - 1);
        assertEquals("tok%20en", request.params.get("token"));
        assertEquals("http://127.0.0.1:18090/push/server", request.params.get("forwardurl"));
        assertEquals("NSP2::MS::RegisterPushInfo_Req", new JSONObject(request.params.get("forwarddata")).getString("msgid"));

        push.pushAllowFlag = 0;
        NSP2HttpConnector.sendUpdatePushInfo(app, "tok", key, push, handler);
        UpdatePushInfo_Res updated = (UpdatePushInfo_Res) next();
        assertEquals(0, updated.errorCode);
        assertEquals(0, updated.pushInfo.pushAllowFlag);

        device.deviceModelName = "robolectric 2";
        NSP2HttpConnector.sendUpdatePushDeviceInfo(app, "tok", device, handler);
        assertEquals("robolectric 2", ((UpdateMobileDeviceInfo_Res) next()).mobileInfo.deviceModelName);

        NSP2HttpConnector.sendAllReadPushData(app, "tok", "richwars", key, handler);
        AllReadPushData_Res read = (AllReadPushData_Res) next();
        assertEquals(0, read.errorCode);
        assertEquals(key, read.deviceKey);

        // A device the push server does not know, and a call without a device key.
        NSP2HttpConnector.sendAllReadPushData(app, "tok", "richwars", "unknown-device", handler);
        assertEquals(404, ((AllReadPushData_Res) next()).errorCode);
        assertThrows(InvalidParameterException.class, () -> NSP2HttpConnector.sendUpdatePushInfo(app, "tok", "", push, handler));
    }
}
