/*
 * Checks how sharing and update results reach the game's native callbacks. WeChat responses arrive
 * through WXEntryActivity, QQ share results through the game activity's onActivityResult, and the
 * vivo update check through a request to a LocalHttp server. setUp registers a package named
 * com.tencent.mm, signed with the signature constant the WeChat SDK compares against, so the SDK
 * treats the app as present. It then starts the game and clears recorded native calls.
 * deliverFromWechat builds a response bundle as the sending app would, lets MMessageActV2 start
 * the entry activity, and runs that activity.
 */
package com.branozo.onesdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.LocalHttp;
import com.branozo.testsupport.NativeCalls;
import com.mibetix.jelly.xiaomi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private Application app;
    private JellyActivity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The WeChat app as the SDK checks it: package com.tencent.mm signed with WeChat's certificate.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The game starts only after the package is installed, so its start can register the app
        // id, which the first test checks in the broadcasts.
        game = GameStart.launch().get();
        NativeCalls.clear();
    }

    /** Sends resp to WXEntryActivity the way the WeChat app does, and runs the activity. */
    private Activity deliverFromWechat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields under the SDK's keys; the token key is then added as
        // the sending app sets it.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx0123456789abcdef";
        args.bundle = bundle;
        // send must succeed; the intent it started is then taken from the app's started activities
        // and must target WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void wechatAuthResponseReachesGame() throws Exception {
        boolean registered = false;
        // Scans every broadcast; |= keeps the flag true once any of them carries the register
        // message.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            registered |= "weixin://registerapp?appid=wx0123456789abcdef".equals(sent.getStringExtra("_mmessage_content"));
        }
        assertTrue("game activity registers its wechat_app_id", registered);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "c0de";
        resp.state = "st8";
        resp.lang = "zh_CN";
        resp.country = "CN";
        Activity entry = deliverFromWechat(resp);

        JSONObject auth = new JSONObject(NativeCalls.last("callbackAuthResp"));
        assertEquals(0, auth.getInt("errCode"));
        assertEquals("c0de", auth.getString("code"));
        assertEquals("st8", auth.getString("state"));
        assertEquals("zh_CN", auth.getString("lang"));
        assertEquals("CN", auth.getString("country"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatShareResponseGivesMessageResp() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Activity entry = deliverFromWechat(resp);
        // ERR_USER_CANCEL reaches the game as -2 through the message callback, and a share
        // response must not produce an auth callback.
        assertEquals(-2, new JSONObject(NativeCalls.last("callbackMessageResp")).getInt("errCode"));
        assertNull(NativeCalls.last("callbackAuthResp"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qqShareResultReachesGame() {
        shadowOf(game).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
        assertEquals("{\"status\":\"complete\",\"errCode\":\"0\"}", NativeCalls.last("callbackQQMessageResp"));
    }

    @Test
    public void qqResultCodesAndForeignRequests() {
        // An unknown request code sends nothing, even with a null intent. Cancel on 10104 gives
        // status cancel with -2, and RESULT_FIRST_USER on 10103 gives error with -1.
        shadowOf(game).callOnActivityResult(12345, Activity.RESULT_OK, null);
        assertEquals(0, NativeCalls.of("callbackQQMessageResp").size());
        shadowOf(game).callOnActivityResult(10104, Activity.RESULT_CANCELED, null);
        assertEquals("{\"status\":\"cancel\",\"errCode\":\"-2\"}", NativeCalls.last("callbackQQMessageResp"));
        shadowOf(game).callOnActivityResult(10103, Activity.RESULT_FIRST_USER, null);
        assertEquals("{\"status\":\"error\",\"errCode\":\"-1\"}", NativeCalls.last("callbackQQMessageResp"));
    }

    @Test
    public void vivoUpdateAnswerReachesGame() throws Exception {
        LocalHttp server = LocalHttp.start();
        try {
            server.answer("/api/game/version", 200, "{\"versionCode\":120,\"versionName\":\"1.2.0\"}");
            server.install(app);
            // The account and key from the JSON become form fields of the POST, together with the
            // package name and local version code 100.
            DeviceManager.getVivoUpdate("{\"account\":\"acc1\",\"key\":\"k3y\"}");
            assertTrue(server.await(1, 5000));
            // await waits for the request; idling then delivers the answer posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();

            String body = server.requests().get(0).body;
            assertTrue(body, body.contains("account=acc1") && body.contains("key=k3y")
                    && body.contains("packageName=com.mibetix.jelly.xiaomi") && body.contains("versionCode=100"));
            JSONObject answer = new JSONObject(NativeCalls.last("onVivoUpdateCallback"));
            assertEquals(120, answer.getInt("versionCode"));
            // The callback adds the local version code, as a string, and the local version name to
            // the server's answer.
            assertEquals("100", answer.getString("localVersionCode"));
            assertEquals("1.0.0", answer.getString("localVersionName"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void vivoUpdateFailuresAndMissingParams() throws Exception {
        LocalHttp server = LocalHttp.start();
        try {
            server.answer("/api/game/version", 503, "busy");
            server.install(app);
            // The empty key stops this call before any request; only the second call reaches the
            // server, so one request and one callback are expected.
            DeviceManager.getVivoUpdate("{\"account\":\"acc1\",\"key\":\"\"}");
            DeviceManager.getVivoUpdate("{\"account\":\"acc1\",\"key\":\"k3y\"}");
            assertTrue(server.await(1, 5000));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, server.requests().size());
            assertEquals(1, NativeCalls.of("onVivoUpdateCallback").size());
            // A non-200 status reaches the game as the code field.
            assertEquals(503, new JSONObject(NativeCalls.last("onVivoUpdateCallback")).getInt("code"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void doVivoGameUpdateOpensStorePage() {
        // The store intent uses ACTION_VIEW for the store package, a details URI built from
        // packageName, versionCode as an int extra and token as the nonce extra.
        DeviceManager.doVivoGameUpdate("{\"versionCode\":120,\"packageName\":\"com.mibetix.jelly.xiaomi\",\"token\":\"n0nce\"}");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.bbk.appstore", store.getPackage());
        assertEquals("vivomarket://details?id=com.mibetix.jelly.xiaomi", store.getDataString());
        assertEquals(120, store.getIntExtra("versionCode", 0));
        assertEquals("n0nce", store.getStringExtra("nonce"));
    }
}
