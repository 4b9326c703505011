/*
 * Exercises the launcher splash as a user meets it: the consent and refusal dialogs, and the
 * version check that flags a newer policy for the next launch. It also covers the web pages opened
 * by the policy link and by the game, and the game-center referrer report. Each test starts from
 * cleared privacy preferences and resets two static flags by reflection, so no value carries over
 * from an earlier test. A LocalHttp server installed on the app answers the version request.
 * launch() builds the splash and advances the main looper 3 s so the splash timer runs to its end.
 * The tests then read dialogs, started intents and preferences to see how far the flow got.
 */
package com.branozo.jelly;

import static com.branozo.jelly.JellyBaseSplashActivity.PRIVACY_SHARED_KEY;
import static com.branozo.jelly.JellyBaseSplashActivity.PRIVACY_SHARED_PREFS;
import static com.branozo.jelly.JellyBaseSplashActivity.PRIVACY_UPDATE_SHARED_KEY;
import static com.branozo.jelly.JellyBaseSplashActivity.PRIVACY_VER_SHARED_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branozo.client.jni.DeviceManager;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.LocalHttp;
import com.mibetix.jelly.xiaomi.R;
import com.mibetix.jelly.xiaomi.XiaomiSplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher splash as a user meets it: privacy consent, refusal, version check, policy pages. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * Path of the splash's version request on the local server; answers are registered against it.
     */
    private static final String VERSION_PATH = "/privacy/jelly_version.json";
    /**
     * Address the policy link in the dialog is expected to open, both as an extra and as the
     * WebView's loaded URL.
     */
    private static final String PRIVACY_URL = "https://cdn.studio.example/package/jelly/policy/privacy_xiaomi.html";

    private Application app;
    private SharedPreferences privacy;
    private LocalHttp server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        privacy = app.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE);
        privacy.edit().clear().commit();
        // Puts s_bIsFirstDoUnnecessaryPermission back to true and g_bHadPrivacyAgree back to
        // false, so neither keeps a value set by an earlier test.
        setStatic(JellyBaseSplashActivity.class, "s_bIsFirstDoUnnecessaryPermission", true);
        setStatic(DeviceManager.class, "g_bHadPrivacyAgree", false);
        // Resets the game-center marker so that only the referrer test sees "1".
        DeviceManager.setIsFromGameCenter("0");
        server = LocalHttp.start();
        server.install(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchAgreeStoresConsentAndStartsGame() {
        // With the update flag already set, agreeing must also clear it, as the later check on
        // PRIVACY_UPDATE_SHARED_KEY requires.
        privacy.edit().putBoolean(PRIVACY_UPDATE_SHARED_KEY, true).commit();
        // An extra on the launch intent must be carried over unchanged to the game intent.
        Intent launch = launchIntent().putExtra("push_payload", "level=3");
        XiaomiSplashActivity splash = launch(launch);
        assertNotNull(splash.findViewById(R.id.splash_logo));

        // the splash timer's start and end both reach doPrivacy(): one dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = showingDialog();
        assertEquals("用户协议与隐私政策", text(dialog, R.id.mf_privacy_title));
        assertTrue(text(dialog, R.id.dialog_html_text).contains("《隐私政策》"));
        // Agreeing stores consent, clears the update flag, starts the game with the launch extras
        // and finishes the splash, all checked below.
        click(dialog, R.id.positive_button_ysbh);

        assertTrue(privacy.getBoolean(PRIVACY_SHARED_KEY, false));
        assertFalse(privacy.getBoolean(PRIVACY_UPDATE_SHARED_KEY, true));
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(JellyActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("level=3", game.getStringExtra("push_payload"));
        assertTrue(splash.isFinishing());
    }

    /** A splash layout whose logo lacks the splash_logo id: the logo is found under id_splash_layout. */
    public static class SplashWithoutLogoId extends AppSplashActivity {
        @Override
        public void setContentView(int layoutResID) {
            // The normal layout is inflated first, then splash_logo loses its id, so the splash
            // has to find its logo by another route.
            super.setContentView(layoutResID);
            findViewById(R.id.splash_logo).setId(View.NO_ID);
        }
    }

    @Test
    public void splashWithoutLogoIdStillShowsPrivacy() {
        Robolectric.buildActivity(SplashWithoutLogoId.class, launchIntent()).setup();
        // setup() alone does not let the splash timer finish; advancing 3 s does, and the privacy
        // dialog must then be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(showingDialog().findViewById(R.id.positive_button_ysbh));
    }

    @Test
    public void buildWithoutPrivacyDialogStartsGameOnceNotificationsAreAnswered() {
        // Only create() runs here, so _packageName can be changed before start(); this package
        // name selects the build that has no privacy dialog.
        ActivityController<XiaomiSplashActivity> controller =
                Robolectric.buildActivity(XiaomiSplashActivity.class, launchIntent()).create();
        XiaomiSplashActivity splash = controller.get();
        splash._packageName = "com.jellyblast.cmcm";
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // the splash timer's start asks for notifications; its end must not start the game
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        // The permission request shows up as a started activity with the request-permissions
        // action. The null after it shows the timer's end started nothing more.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Answering request code 1225, even with a denial, is what starts the game; the trailing
        // null shows it is started only once.
        splash.onRequestPermissionsResult(1225, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(JellyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusalRemindsThenLeavesWithToast() {
        XiaomiSplashActivity splash = launch(launchIntent());
        // One refusal stores privacy_deny 1 in the Cocos2dx file and opens the reminder dialog.
        click(showingDialog(), R.id.negtive_button_ysbh);
        assertEquals(1, app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt("privacy_deny", 0));

        // Agreeing in the reminder leads back to the privacy dialog; refusing there and again in
        // the reminder ends the flow.
        click(showingDialog(), R.id.positive_button_wxts);
        Dialog again = showingDialog();
        assertNotNull(again.findViewById(R.id.positive_button_ysbh));
        click(again, R.id.negtive_button_ysbh);
        click(showingDialog(), R.id.negtive_button_wxts);

        assertEquals(app.getString(R.string.must_need_this_privacy), ShadowToast.getTextOfLatestToast());
        // The looper is advanced 3 s so any delayed finish has run before isFinishing is checked;
        // no game intent may have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void returningUserStartsGameAndNewerVersionShowsUpdateNextTime() throws Exception {
        privacy.edit().putBoolean(PRIVACY_SHARED_KEY, true).commit();
        // The answer's version must be stored as an int and must set the update flag for the next
        // launch.
        server.answer(VERSION_PATH, 200, "{\"version\":75906}");
        XiaomiSplashActivity splash = launch(launchIntent());
        // The answer arrives from Volley's network thread, so the main looper is polled until the
        // version key is stored.
        deliverUntil(() -> privacy.contains(PRIVACY_VER_SHARED_KEY));

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(JellyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // start, end and the answer all reach doPrivacy(): the game is started once
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(75906, privacy.getInt(PRIVACY_VER_SHARED_KEY, 0));
        assertTrue(privacy.getBoolean(PRIVACY_UPDATE_SHARED_KEY, false));

        // The second launch reads the update flag and shows the updated-policy dialog with its own
        // title and content strings.
        launch(launchIntent());
        Dialog dialog = showingDialog();
        assertEquals(app.getString(R.string.yssm_string_title_b), text(dialog, R.id.mf_privacy_title));
        assertEquals(app.getString(R.string.yssm_string_content_f), text(dialog, R.id.mf_privacy_content_a));
    }

    @Test
    public void failedOrMalformedVersionAnswerStillStartsGame() throws Exception {
        privacy.edit().putBoolean(PRIVACY_SHARED_KEY, true).commit();
        // Each pair is a status code and a body: a 200 with a non-JSON body, and a 500. Both must
        // still start the game and leave the update flag unset.
        String[][] answers = {{"200", "<html>not json</html>"}, {"500", "down"}};
        for (String[] answer : answers) {
            server.answer(VERSION_PATH, Integer.parseInt(answer[0]), answer[1]);
            // Request count before this launch, so that await can wait for exactly one more
            // request.
            int asked = server.requests().size();
            XiaomiSplashActivity splash = Robolectric.buildActivity(XiaomiSplashActivity.class, launchIntent()).create().get();
            // the answer comes before the splash timer starts: only the answer can move the flow on
            splash.findViewById(R.id.splash_logo).clearAnimation();
            // Waits up to 5 s for this splash's version request to reach the server.
            assertTrue(server.await(asked + 1, 5000));
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            deliverUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

            Intent game = shadowOf(splash).getNextStartedActivity();
            // The status code is the failure message, so a failure names the answer that broke the
            // flow.
            assertEquals(answer[0], JellyActivity.class.getName(), game.getComponent().getClassName());
            assertFalse(privacy.getBoolean(PRIVACY_UPDATE_SHARED_KEY, false));
        }
    }

    @Test
    public void policyLinkAndGameOpenWebPage() {
        XiaomiSplashActivity splash = launch(launchIntent());
        TextView links = showingDialog().findViewById(R.id.dialog_html_text);
        Spanned text = (Spanned) links.getText();
        int at = text.toString().indexOf("《隐私政策》");
        // Fires every clickable span on the first character of the policy link, as a tap on that
        // link would.
        for (ClickableSpan span : text.getSpans(at, at + 1, ClickableSpan.class)) {
            span.onClick(links);
        }
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(MFWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PRIVACY_URL, web.getStringExtra("url"));

        MFWebViewActivity page = Robolectric.buildActivity(MFWebViewActivity.class, web).setup().get();
        // The web activity's content root holds the WebView as its first child; its last loaded
        // URL shows the "url" extra was used.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PRIVACY_URL, shadowOf(view).getLastLoadedUrl());

        // The game activity is started first; the page opened by startWebviewActivity then appears
        // as that activity's next started intent.
        JellyActivity game = GameStart.launch().get();
        ControllerActivity.startWebviewActivity("https://cdn.studio.example/event.html");
        Intent fromGame = shadowOf(game).getNextStartedActivity();
        assertEquals(MFWebViewActivity.class.getName(), fromGame.getComponent().getClassName());
        assertEquals("https://cdn.studio.example/event.html", fromGame.getStringExtra("url"));
    }

    @Test
    public void launchFromGameCenterIsReported() throws Exception {
        ActivityController<XiaomiSplashActivity> controller =
                Robolectric.buildActivity(XiaomiSplashActivity.class, launchIntent());
        // the system gives the launching package as the activity's referrer
        Field referrer = Activity.class.getDeclaredField("mReferrer");
        referrer.setAccessible(true);
        referrer.set(controller.get(), "com.xiaomi.gamecenter");
        // The referrer is set before setup() runs the lifecycle; once the splash has read it, the
        // game-center marker reads "1".
        controller.setup();
        assertEquals("1", DeviceManager.getIsFromGameCenter());
    }

    private Intent launchIntent() {
        // The launcher intent resolved through the package manager, so the splash starts as the
        // launcher would start it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private XiaomiSplashActivity launch(Intent intent) {
        XiaomiSplashActivity splash = Robolectric.buildActivity(XiaomiSplashActivity.class, intent).setup().get();
        // Three seconds of looper time lets the splash timer run from its start to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** Volley answers on the main looper once its network thread is done. */
    private static void deliverUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s in all. Each round idles the main looper so
        // answers posted there are delivered. A timeout does not fail here; the caller's
        // assertions catch it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless a dialog exists and is still showing, so a dismissed dialog is never used.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs work the click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, value);
    }
}
