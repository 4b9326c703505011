/*
 * Robolectric tests that call the game's static entry points (ControllerActivity, DeviceManager)
 * for channel 31 and check what comes back. Each test launches the game with GameStart and points
 * the app's HTTP at a LocalHttp server. Results that reach the native side are read from the log
 * through NativeCalls. Payment outcomes are fixed by putting a TestPay into MiCommplatform's
 * static sInstance by reflection. The calls post their work to the paused main looper, so every
 * helper idles it before reading. BI events and certification answers arrive over real HTTP
 * threads, so iapEvents and certify poll with sleeps.
 */
package com.branozo.onesdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.ControllerActivity;
import com.branozo.onesdk.platform.login.XiaomiNetPlatform;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.LocalHttp;
import com.branozo.testsupport.NativeCalls;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Path of the login-validation request behind certification. Tests set its answer per case and
     * read its posted body back to check the signature.
     */
    private static final String VALIDATE = "/api/biz/service/loginvalidate";
    /**
     * Default purchase request. The wrapper turns price "6.99" into amount 6, payload into
     * cpUserInfo, and userId and level into roleId and lv in extraInfo. Replacing "6.99" with
     * "six" makes the bad-price case.
     */
    private static final String BUY = "{\"channel\":\"31\",\"productId\":\"gold6\",\"productName\":\"Gold\","
            + "\"price\":\"6.99\",\"orderId\":\"o-1\",\"serverId\":\"1\",\"currency\":\"CNY\","
            + "\"payload\":\"pl\",\"userId\":\"u7\",\"level\":\"12\"}";
    private Activity game;
    private LocalHttp http;

    /** A Mi SDK that pays with a fixed code (tests only) and keeps what it was asked. */
    static class TestPay extends MiCommplatform {
        final int code;
        final List<MiBuyInfo> asked = new ArrayList<>();

        TestPay(int code) {
            this.code = code;
        }

        @Override
        public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
            // The request is recorded before the callback. An empty list therefore proves the
            // wrapper never reached the SDK, which the bad-price case relies on.
            asked.add(info);
            listener.finishPayProcess(code);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before launch so no TestPay from an earlier test answers this one. Tests that
        // pay install theirs after setUp.
        payWith(null);
        game = GameStart.launch().get();
        http = LocalHttp.start();
        // Set before any traffic, because LocalHttp answers every path it was not given with 404.
        http.answer("/onesdk/v1/log", 200, "ok");
        // Must follow the launch: install swaps the queue inside the NetworkVolleyManager instance
        // that the game's context yields.
        http.install(game);
        // NativeCalls reads ShadowLog, so this drops everything the launch logged. Counts such as
        // the single IAP_INIT then cover only the test's own calls.
        NativeCalls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // MiCommplatform.sInstance is static and outlives the test, so it is reset here as well.
        // http.stop also gives the app its own queue back.
        payWith(null);
        http.stop();
    }

    /**
     * Writes the private static field directly. It fails with NoSuchFieldException if
     * MiCommplatform has no field named sInstance. The argument is returned so a caller can keep
     * the handle and read asked later.
     */
    private static TestPay payWith(TestPay sdk) throws Exception {
        Field f = MiCommplatform.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, sdk);
        return sdk;
    }

    private static void idle() {
        // Runs every task already posted to the main looper; Robolectric's paused looper runs
        // nothing until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void init(String params) {
        // Wraps params as the parameters of channel 31. Per the certification test, an empty array
        // gives "app secret is null", while ["secret"] supplies the HMAC key.
        ControllerActivity.initPlatformIAPWrapper("{\"channel\":\"31\",\"parameters\":" + params + "}");
        idle();
    }

    /**
     * Acts on whichever AlertDialog was created last, then idles. The dialog is returned so the
     * caller can still read its buttons after the click.
     */
    private static AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /**
     * The login call only opens a dialog; pressing its positive button is what completes the
     * login.
     */
    private static void login() {
        ControllerActivity.login("{}");
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads the newest purchaseAction payload, so in a loop each call must produce its own report.
     * If none was ever logged, the parse of null fails the test.
     */
    private static JSONObject buy(String json) throws Exception {
        ControllerActivity.startPurchase(json);
        idle();
        return new JSONObject(NativeCalls.last("purchaseAction"));
    }

    // The a_iap events the BI server received, once there are n of them.
    private List<JSONObject> iapEvents(int n) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Up to 100 passes of 50 ms (about 5 s). Each pass rebuilds the list from a fresh snapshot
        // and stops as soon as n events are seen. If more than n arrive in one pass, the size
        // check below fails.
        for (int i = 0; i < 100 && events.size() < n; i++) {
            Thread.sleep(50);
            events.clear();
            for (LocalHttp.Req req : http.requests()) {
                // Only bodies sent to the log path are parsed; others, such as the validation form
                // body, are not JSON.
                JSONObject body = req.path.equals("/onesdk/v1/log") ? new JSONObject(req.body) : null;
                if (body != null && "a_iap".equals(body.optString("event"))) {
                    events.add(body);
                }
            }
        }
        assertEquals(n, events.size());
        return events;
    }

    /**
     * Returns the first event whose status matches. The AssertionError lists all events to show
     * what did arrive.
     */
    private static JSONObject withStatus(List<JSONObject> events, String status) {
        for (JSONObject event : events) {
            if (status.equals(event.optString("status"))) {
                return event;
            }
        }
        throw new AssertionError("no a_iap " + status + " in " + events);
    }

    /**
     * Counts callbacks first so the wait ends only on a new one. It polls 100 times at 30 ms,
     * idling each time, because the HTTP answer is delivered to the main looper.
     */
    private JSONObject certify(boolean check) throws Exception {
        int before = NativeCalls.of("onCertificationCallback").size();
        if (check) {
            ControllerActivity.checkCertification("{}");
        } else {
            ControllerActivity.getCertificationInfo("{}");
        }
        for (int i = 0; i < 100 && NativeCalls.of("onCertificationCallback").size() == before; i++) {
            Thread.sleep(30);
            idle();
        }
        return new JSONObject(NativeCalls.last("onCertificationCallback"));
    }

    private static void assertCert(String type, int result, int age, String msg, JSONObject cert) throws Exception {
        assertEquals(type, cert.getString("type"));
        assertEquals(result, cert.getInt("result"));
        assertEquals(age, cert.getInt("age"));
        assertEquals(msg, cert.getString("msg"));
    }

    @Test
    public void initPlatformWrapperReportsInitAndIgnoresNonNumericChannel() throws Exception {
        init("[\"secret\"]");
        JSONObject result = new JSONObject(NativeCalls.last("IAP_INIT"));
        assertEquals(31, result.getInt("payChannel"));
        assertEquals(1, result.getInt("initResult"));
        ControllerActivity.initPlatformIAPWrapper("{\"channel\":\"xiaomi\",\"parameters\":[\"secret\"]}");
        idle();
        assertEquals(1, NativeCalls.of("IAP_INIT").size());
    }

    @Test
    public void initPurchaseReportsTheProducts() throws Exception {
        // Compared as a whole string, so key order matters. The extra field "x" must be dropped,
        // and numeric price 6 must come back as the string "6".
        ControllerActivity.initPurchase("[{\"productId\":\"gold6\",\"name\":\"Gold\",\"price\":6,\"currency\":\"CNY\",\"x\":1}]");
        idle();
        JSONObject product = new JSONArray(NativeCalls.last("UpdatePurchaseDataAction")).getJSONObject(0);
        assertEquals("{\"productId\":\"gold6\",\"name\":\"Gold\",\"price\":\"6\",\"currency\":\"CNY\"}", product.toString());
    }

    @Test
    public void purchaseBeforeLoginFailsAndStartsLogin() throws Exception {
        init("[\"secret\"]");
        JSONObject result = buy(BUY);
        assertEquals("fail", result.getString("state"));
        assertEquals("当前未登录，请登录后重试", result.getString("reason"));
        assertEquals("o-1", result.getString("orderId"));
        assertEquals("gold6", result.getString("productId"));
        assertEquals(31, result.getInt("channel"));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        assertEquals("登录", login.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        List<JSONObject> events = iapEvents(2);
        JSONObject start = withStatus(events, "start");
        assertEquals("31", start.getString("tag"));
        assertEquals("o-1", start.getString("order"));
        assertEquals("gold6", start.getString("product"));
        assertEquals("当前未登录，请登录后重试", withStatus(events, "fail").getString("msg"));
    }

    @Test
    public void purchaseAfterLoginGetsTheStandInsUnpaidAnswer() throws Exception {
        login();
        ControllerActivity.startPurchase(BUY);
        idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("o-1"));
        press(DialogInterface.BUTTON_POSITIVE);
        JSONObject result = new JSONObject(NativeCalls.last("purchaseAction"));
        assertEquals("fail", result.getString("state"));
        assertEquals("-18003", result.getString("code"));
    }

    @Test
    public void paidPurchaseSendsOrderPriceAndRoleAndSucceeds() throws Exception {
        TestPay sdk = payWith(new TestPay(0));
        login();
        JSONObject result = buy(BUY);
        assertEquals("success", result.getString("state"));
        assertEquals("o-1", result.getString("orderId"));
        MiBuyInfo info = sdk.asked.get(0);
        assertEquals("o-1", info.getCpOrderId());
        assertEquals(6, info.getAmount());
        assertEquals("pl", info.getCpUserInfo());
        assertEquals("u7", info.getExtraInfo().getString("roleId"));
        assertEquals("12", info.getExtraInfo().getString("lv"));
        assertEquals(0, withStatus(iapEvents(2), "success").getInt("code"));
    }

    @Test
    public void finishAndRestoreReachTheWrapper() {
        ControllerActivity.finishPurchase("{\"orderId\":\"o-1\"}");
        ControllerActivity.restorePurchase();
        idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAPWrapper")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("finish: {\"orderId\":\"o-1\"}"));
        assertTrue(logged.contains("restore"));
    }

    @Test
    public void certificationNeedsLoginAndSecretThenAsksXiaomi() throws Exception {
        assertCert("check", -1, -1, "Need to login, please try again after login.", certify(true));
        press(DialogInterface.BUTTON_POSITIVE);
        init("[]");
        assertCert("info", -1, -1, "app secret is null", certify(false));

        init("[\"secret\"]");
        http.answer(VALIDATE, 200, "{\"errcode\":200,\"adult\":407,\"age\":25}");
        assertCert("info", 1, 25, "", certify(false));
        String appId = AndroidUtil.getMetaValue(game, "xiaomi_app_id");
        assertFalse(appId.isEmpty());
        String session = XiaomiNetPlatform.getInstance().getMiSessionId();
        String uid = XiaomiNetPlatform.getInstance().getMiUid();
        // The signed text leaves out the signature and keeps its keys in alphabetical order. The
        // posted body inserts signature between session and uid, keeping that order.
        String signed = "appId=" + appId + "&session=" + session + "&uid=" + uid;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sig = new StringBuilder();
        for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
            // %02x on a Byte formats the unsigned value, so byte -1 becomes "ff" and byte 5
            // becomes "05". Each byte gives exactly two hex digits.
            sig.append(String.format("%02x", b));
        }
        String body = null;
        // Keeps overwriting, so body ends as the last validation request sent.
        for (LocalHttp.Req req : http.requests()) {
            if (req.path.equals(VALIDATE)) {
                body = req.body;
            }
        }
        assertEquals("appId=" + appId + "&session=" + session + "&signature=" + sig + "&uid=" + uid, body);
    }

    @Test
    public void exitGameAsksAndQuitsOnlyOnLeave() {
        DeviceManager.exitGame();
        idle();
        assertEquals("继续游戏", press(DialogInterface.BUTTON_NEGATIVE)
                .getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(game.isFinishing());
        DeviceManager.exitGame();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void payCodesMapToStatesAndBadPriceSkipsTheSdk() throws Exception {
        // Each row holds a pay code, then the expected state, code and reason. Cancel reports
        // neither code nor reason; purchasing reports a code but no reason.
        Object[][] cases = {{-18004, "cancel", "", ""}, {-18006, "purchasing", "-18006", ""},
                {-18003, "fail", "-18003", "支付失败"}, {-1, "fail", "-1", "支付失败"}};
        login();
        for (Object[] c : cases) {
            // A new TestPay per case, while the single login made before the loop stays in effect.
            payWith(new TestPay((Integer) c[0]));
            JSONObject result = buy(BUY);
            assertEquals(c[1], result.getString("state"));
            assertEquals(c[2], result.getString("code"));
            assertEquals(c[3], result.getString("reason"));
        }
        TestPay sdk = payWith(new TestPay(0));
        // Only the price changes. An unparsable price is refused before the SDK is called, so
        // asked stays empty.
        JSONObject result = buy(BUY.replace("6.99", "six"));
        assertEquals("fail", result.getString("state"));
        assertEquals("价格不合理", result.getString("reason"));
        assertTrue(sdk.asked.isEmpty());
    }

    @Test
    public void certificationAnswersMapToResults() throws Exception {
        // Each row holds a type, an answer body, then the expected result, age and msg. adult 408
        // gives result 1 for check but 0 (with the age) for info.
        String[][] cases = {
                {"check", "{\"errcode\":200,\"adult\":408}", "1", "-1", ""},
                {"check", "{\"errcode\":200,\"adult\":409}", "0", "-1", ""},
                {"check", "{\"errcode\":200,\"adult\":410}", "-1", "-1", null},
                {"info", "{\"errcode\":200,\"adult\":408,\"age\":12}", "0", "12", ""},
                {"info", "{\"errcode\":200,\"adult\":409,\"age\":12}", "-1", "-1", null},
                {"info", "{\"errcode\":500}", "-1", "-1", null}};
        login();
        init("[\"secret\"]");
        for (String[] c : cases) {
            http.answer(VALIDATE, 200, c[1]);
            // A null msg means the callback must carry the raw answer body itself, as for adult
            // 410 or errcode 500.
            assertCert(c[0], Integer.parseInt(c[2]), Integer.parseInt(c[3]), c[4] == null ? c[1] : c[4],
                    certify("check".equals(c[0])));
        }
        // An HTTP 503 takes the error path, whose msg holds "ServerError" rather than the body.
        http.answer(VALIDATE, 503, "busy");
        assertTrue(certify(true).getString("msg").contains("ServerError"));
    }

    @Test
    public void payResultWithoutStartStillRecordsItsModel() throws Exception {
        payWith(new TestPay(-18006));
        login();
        IAPXiaomiNetWrapper wrapper = IAPXiaomiNetWrapper.getInstance();
        wrapper._productId = "gem";
        wrapper._orderId = "o-2";
        wrapper.purchase("gem", "Gem", "1", "o-2", "1", "CNY");
        JSONObject event = iapEvents(1).get(0);
        assertEquals("31", event.getString("tag"));
        assertEquals("purchasing", event.getString("status"));
        assertEquals(-18006, event.getInt("code"));
        assertEquals("o-2", event.getString("order"));
        assertEquals("gem", event.getString("product"));
    }
}
