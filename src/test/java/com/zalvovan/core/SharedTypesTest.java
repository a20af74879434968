package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zalvovan.AppEvents;
import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.network.ZalvovanRequest;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.richwars.R;
import com.zalvovan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class SharedTypesTest {
    private final List<String> events = new ArrayList<>();

    private ApplicationCallback recorder(final String name) {
        return new ApplicationCallback() {
            public void onResume() { events.add(name + ".resume"); }
            public void onPause() { events.add(name + ".pause"); }
            public void onStop() { }
            public void onDestroy() { }
            public void onConfigurationChanged(Configuration newConfig) { }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add(name + ".result" + requestCode);
            }
        };
    }

    @Test
    public void lifecycleFansOutToEveryCallbackInOrder() {
        ActivityManager manager = ActivityManager.getInstance();
        ApplicationCallback first = recorder("a");
        ApplicationCallback second = recorder("b");
        manager.addApplicationCallback(first);
        manager.addApplicationCallback(second);
        manager.onResume();
        manager.onActivityResult(7, 0, null);
        manager.removeApplicationCallback(first);
        manager.onPause();
        manager.removeApplicationCallback(second);
        assertEquals(List.of("a.resume", "b.resume", "a.result7", "b.result7", "b.pause"), events);
    }

    @Test
    public void newIntentHandsDeepLinksToTheirHost() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.getInstance().setApplicationContext(app);
        ClassLoader.getInstance().loadPlugin(app);
        final List<String> links = new ArrayList<>();
        AppEvents.setRewardListener(() -> links.add("reward"));
        AppEvents.setDeepLinkListener(uri -> links.add(uri.getPath()));

        ActivityManager.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://app.event.manager/reward")));
        ActivityManager.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://app.event.manager/open")));
        ActivityManager.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://nobody/reward")));
        ActivityManager.getInstance().onNewIntent(new Intent(Intent.ACTION_SEND, Uri.parse("nmrichwars://app.event.manager/reward")));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("reward", "/open"), links);
    }

    @Test
    public void transferSendAnswersWithTheReceiversCode() {
        final List<Transfer.TransferMessage> received = new ArrayList<>();
        TransferManager.getInstance().addTransfer(new ITransfer() {
            public String getKitName() { return "Probe"; }
            public void onReceived(Transfer.TransferMessage message) { received.add(message); }
        });
        Transfer.TransferMessage message = new Transfer.TransferMessage();
        assertEquals(1, Transfer.send(null));
        assertEquals(2, Transfer.send(message));
        message.receiver = "Nobody";
        assertEquals(3, Transfer.send(message));
        message.receiver = "Probe";
        assertEquals(0, Transfer.send(message));
        assertEquals(1, received.size());
        assertSame(message, received.get(0));
    }

    @Test
    public void ciphersRoundTrip() {
        Cipher rc4 = new Cipher(CipherType.RC4_40, "Key", null);
        assertEquals("bbf316e8d940af0ad3", rc4.encrypt("Plaintext").toLowerCase());
        assertEquals("Plaintext", rc4.decrypt(rc4.encrypt("Plaintext")));

        Cipher aes = new Cipher(CipherType.AES_128_CBC, "0123456789abcdef", "fedcba9876543210");
        String secret = aes.encrypt("player:1234 한글");
        assertFalse(secret.contains("player"));
        assertEquals("player:1234 한글", aes.decrypt(secret));
        assertNull(new Cipher(CipherType.AES_128_CBC, "short", "fedcba9876543210").encrypt("x"));
    }

    @Test
    public void utilsLookUpResourcesPermissionsAndMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, Utils.getStringId(app, "app_name"));
        assertEquals(R.drawable.push_icon, Utils.getDrawableId(app, "push_icon"));
        assertEquals(0, Utils.getStringId(app, "no_such_string"));
        assertTrue(Utils.checkPermission(app, Manifest.permission.INTERNET));
        assertFalse(Utils.checkPermission(app, Manifest.permission.CAMERA));
        assertNull(Utils.getMetaDataString(app, "no.such.key"));
    }

    @Test(timeout = 20000)
    public void deflatedResponsesAreDecodedWholeAndCutOnesFail() throws Exception {
        String text = "{\"notice\":\"" + "점검 안내 ".repeat(300) + "\"}";
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(plain);
        deflater.finish();
        byte[] packed = new byte[plain.length];
        int length = deflater.deflate(packed);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Encoding", "deflate");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        Method parse = ZalvovanRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        ZalvovanRequest request = new ZalvovanRequest(0, "http://127.0.0.1/", Request.Priority.NORMAL, headers, null, null);

        Response<?> whole = (Response<?>) parse.invoke(request, new NetworkResponse(Arrays.copyOf(packed, length), headers));
        assertEquals(text, whole.result);
        Response<?> cut = (Response<?>) parse.invoke(request, new NetworkResponse(Arrays.copyOf(packed, length / 2), headers));
        assertFalse(cut.isSuccess());
    }
}
