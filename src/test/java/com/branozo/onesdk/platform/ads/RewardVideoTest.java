/*
 * Drives the rewarded-video flow through the same static ControllerActivity entry points the
 * native game calls, then checks the JSON payloads recorded by NativeCalls under "videoAdAction".
 * Every test starts from a freshly launched game with the mediation SDK's static app id cleared,
 * so no test sees an SDK initialized by an earlier one. Most tests go through initAndLoad, which
 * inits from the manifest ids and leaves one loaded ad, then answer the ad's dialog with show.
 * Reflection reaches the controller's private platform map to swap the held ad or to register
 * RecordingPlatform, which logs the lifecycle calls the activity passes on.
 */
package com.branozo.onesdk.platform.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.branozo.jelly.ControllerActivity;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.NativeCalls;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.UnplayableRewardVideoAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rewarded video as the native game drives it: ControllerActivity's ad calls, answered in videoAdAction. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private ActivityController<JellyActivity> game;

    @Before
    public void setUp() throws Exception {
        // MiMoNewSdk keeps its app id in a static field that outlives a test, so it is nulled
        // before launch; otherwise the debug check "inited false" and the not-inited load would
        // depend on test order.
        Field appId = MiMoNewSdk.class.getDeclaredField("sAppId");
        appId.setAccessible(true);
        appId.set(null, null);
        game = GameStart.launch();
        // Launch work is posted to the main looper; idling before clear keeps launch-time calls
        // out of every test's assertions.
        idle();
        NativeCalls.clear();
    }

    /**
     * Runs every task queued on the main looper, so the posted ad callbacks have reached
     * NativeCalls before a test reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "status result errorMsg" of each videoAdAction the game received. */
    private static List<String> adActions() throws Exception {
        List<String> out = new ArrayList<>();
        for (String s : NativeCalls.of("videoAdAction")) {
            // optString yields "" when errorMsg is absent, and trim drops the trailing space:
            // {"status":"init","result":true} becomes "init true", while an errorMsg of "ad is
            // loading!" gives "load false ad is loading!".
            JSONObject json = new JSONObject(s);
            assertEquals("xiaomiad", json.getString("platform"));
            out.add((json.getString("status") + " " + json.getBoolean("result") + " " + json.optString("errorMsg")).trim());
        }
        return out;
    }

    private static String last() throws Exception {
        // Needs at least one recorded call; an empty list makes get(-1) throw.
        List<String> all = adActions();
        return all.get(all.size() - 1);
    }

    /**
     * An empty argument makes init fall back to the manifest meta-data ids (initWithoutIdsFails
     * shows it fails once they are removed); a successful init also loads, so one ad is held when
     * this returns.
     */
    private static void initAndLoad() {
        ControllerActivity.initAdvertisement("");
        idle();
        NativeCalls.clear();
    }

    /** Shows the ad and answers the stand-in's dialog with its "看完" (watched) or "跳过" (skip) button. */
    private static void show(boolean watch) {
        ControllerActivity.showAdvertisement("xiaomiad");
        idle();
        // Relies on the show having opened a dialog by the time the looper is idle; the positive
        // button counts as watched, the negative as skipped.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(watch ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static void dropManifestIds() {
        // Edits the package's meta-data Bundle in place, so a later initAdvertisement("") finds
        // neither id; it must run before the init it is meant to affect.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        meta.remove("xiaomiad_adid");
        meta.remove("xiaomiad_posid");
    }

    @Test
    public void initWithIdsReportsSuccessAndPreloads() throws Exception {
        dropManifestIds();
        // The ids come only from the JSON params here because the manifest ids were removed above;
        // success is followed by an automatic load.
        ControllerActivity.initAdvertisement("{\"platform\":\"xiaomiad\",\"params\":[\"2882303761520000009\",\"f00d\"]}");
        idle();
        assertEquals(List.of("init true", "load true"), adActions());
    }

    @Test
    public void initWithoutIdsFails() throws Exception {
        dropManifestIds();
        ControllerActivity.initAdvertisement("");
        idle();
        assertEquals(List.of("init false"), adActions());
    }

    @Test
    public void loadReportsNotInitedLoadingAndLoaded() throws Exception {
        ControllerActivity.loadAdvertisement("xiaomiad");
        idle();
        assertEquals(List.of("load false ad has not init!"), adActions());
        initAndLoad();
        show(false);
        NativeCalls.clear();
        // The two loads are issued before the looper runs, so the second still sees the first in
        // flight and its "is loading" failure is reported before the first's success.
        ControllerActivity.loadAdvertisement("xiaomiad");
        ControllerActivity.loadAdvertisement("xiaomiad");
        idle();
        assertEquals(List.of("load false ad is loading!", "load true"), adActions());
        // An ad is now held, so the load succeeds at once and carries the "ad has loaded!"
        // message.
        ControllerActivity.loadAdvertisement("xiaomiad");
        idle();
        assertEquals("load true ad has loaded!", last());
    }

    @Test
    public void readyOnlyWhileALoadedAdIsHeld() {
        assertEquals("0", ControllerActivity.isAdvertisementReady("xiaomiad"));
        initAndLoad();
        assertEquals("1", ControllerActivity.isAdvertisementReady("xiaomiad"));
        // An empty platform name also reports the held ad as ready.
        assertEquals("1", ControllerActivity.isAdvertisementReady(""));
        show(true);
        // A watched ad is consumed, so readiness drops back to "0" until the next load.
        assertEquals("0", ControllerActivity.isAdvertisementReady("xiaomiad"));
    }

    @Test
    public void watchedAdRewardsAndIsUsedOnce() throws Exception {
        initAndLoad();
        show(true);
        assertEquals(List.of("show true"), adActions());
        // No reload between the two shows, so the second one has nothing to play.
        ControllerActivity.showAdvertisement("xiaomiad");
        idle();
        assertEquals("show false ad is not ready", last());
    }

    @Test
    public void showThatThrowsIsReportedAsFailed() throws Exception {
        initAndLoad();
        // Replaces the private ad object the platform holds with an UnplayableRewardVideoAd; the
        // show must then be answered with a failure rather than a dialog.
        AdvertisementPlatform platform = platforms(game.get()).get("xiaomiad");
        Field ad = XiaomiadPlatform.class.getDeclaredField("_mmRewardVideoAd");
        ad.setAccessible(true);
        ad.set(platform, new UnplayableRewardVideoAd());
        ControllerActivity.showAdvertisement("xiaomiad");
        idle();
        assertEquals(List.of("show false ad show failed!"), adActions());
    }

    @Test
    public void skippedAdGivesNoReward() throws Exception {
        initAndLoad();
        show(false);
        // A skip reports result false with no errorMsg, which tells it apart from a show that
        // failed.
        assertEquals(List.of("show false"), adActions());
    }

    @Test
    public void unknownPlatformIsAnsweredWithFailure() throws Exception {
        // "toutiaoad" has no registered platform; every call is still answered with the asked name
        // and result false.
        ControllerActivity.initAdvertisement("{\"platform\":\"toutiaoad\"}");
        ControllerActivity.loadAdvertisement("toutiaoad");
        ControllerActivity.showAdvertisement("toutiaoad");
        idle();
        // Built without trim, unlike adActions, so the init line keeps the space left by its empty
        // errorMsg.
        List<String> got = new ArrayList<>();
        for (String s : NativeCalls.of("videoAdAction")) {
            JSONObject json = new JSONObject(s);
            got.add(json.getString("platform") + " " + json.getString("status") + " " + json.getBoolean("result") + " " + json.optString("errorMsg"));
        }
        assertEquals(List.of("toutiaoad init false ", "toutiaoad load false ad platform not found",
                "toutiaoad show false ad platform not found"), got);
        assertEquals("0", ControllerActivity.isAdvertisementReady("toutiaoad"));
    }

    /** Records the lifecycle calls the controller passes on. */
    static class RecordingPlatform extends AdvertisementPlatform {
        final List<String> calls = new ArrayList<>();

        RecordingPlatform() {
            // The constructor arguments are never used by the overrides below.
            super(null, null);
        }

        @Override protected void loadAds(String... params) { }
        @Override protected void showAds(boolean isReward, String... params) { }
        /**
         * Never ready, so this platform cannot answer a readiness or show request.
         */
        @Override protected boolean isReady(boolean isReward) { return false; }
        @Override protected void onStart() { calls.add("start"); }
        @Override protected void onResume() { calls.add("resume"); }
        @Override protected void onPause() { calls.add("pause"); }
        @Override protected void onStop() { calls.add("stop"); }
        @Override protected void onRestart() { calls.add("restart"); }
        @Override protected void onDestroy() { calls.add("destroy"); }
        @Override protected void onActivityResult() { calls.add("result"); }
        @Override protected void onNewIntent(Intent intent) { calls.add("intent"); }
        @Override protected void onConfigurationChanged(Configuration c) { calls.add("config"); }
        /**
         * Returns false so back handling goes on to the activity's default after recording.
         */
        @Override protected boolean onBackPressed() { calls.add("back"); return false; }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, AdvertisementPlatform> platforms(JellyActivity activity) throws Exception {
        Field field = ControllerActivity.class.getDeclaredField("_advertisementController");
        field.setAccessible(true);
        AdvertisementController controller = (AdvertisementController) field.get(activity);
        Field platforms = AdvertisementController.class.getDeclaredField("_platforms");
        platforms.setAccessible(true);
        return (Map<String, AdvertisementPlatform>) platforms.get(controller);
    }

    @Test
    public void activityLifecycleBackAndDebugReachTheController() throws Exception {
        JellyActivity activity = game.get();
        RecordingPlatform recorder = new RecordingPlatform();
        // Registered after launch, so the launch's own start and resume never appear in
        // recorder.calls.
        platforms(activity).put("recorder", recorder);

        ControllerActivity.openAdDebugActivity("");
        idle();
        String debug = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // setUp cleared the SDK's app id and nothing has been inited yet, so the debug text lists
        // the platform as not inited.
        assertTrue(debug, debug.contains("xiaomiad: XiaomiadPlatform, inited false"));

        initAndLoad();
        ControllerActivity.showAdvertisement("xiaomiad");
        idle();
        activity.onBackPressed(); // kept by the showing ad: platforms are not asked
        // Closing the ad with the watched button before the lifecycle steps ensures the later back
        // press reaches the platforms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The restart step makes the activity pass on "restart" and then "start" before "resume",
        // which is why the expected list has that order.
        game.pause().stop().restart().resume();
        shadowOf(activity).callOnActivityResult(1, 0, null);
        game.newIntent(new Intent());
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onBackPressed();
        game.destroy();
        // Exactly one "back" is expected: the press made while the ad was showing never reached
        // the platforms.
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "result", "intent", "config",
                "back", "destroy"), recorder.calls);
    }
}
