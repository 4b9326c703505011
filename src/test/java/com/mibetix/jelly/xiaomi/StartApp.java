/*
 * Walks the app from its launcher activity through whatever it opens and saves what each screen
 * shows. start drives a 60-step loop. capture is called when a new activity object appears, or
 * when a newly showing dialog does. It draws the decor views into one bitmap through draw and
 * gathers their texts through collect. The texts list and the screenCount counter are shared, so
 * each PNG and its block in screens.txt carry the same number. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package com.mibetix.jelly.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher would: the manifest's launcher activity from the real manifest and
 * resources, the main looper running in 100 ms steps for six seconds, and each started activity
 * brought up as the system would. Every screen reached (an activity, then each dialog over it) is written to target/start as a PNG, and
 * the texts it shows to target/start/screens.txt. It is the host's part only and asserts nothing;
 * run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative to the working directory, which is the module root under Maven.
     */
    private final File outDir = new File("target/start");
    private final List<String> texts = new ArrayList<>();
    private int screenCount = 0;

    @Test
    public void start() throws Exception {
        outDir.mkdirs();
        // mkdirs comes first, so listFiles does not return null. Only files directly inside are
        // removed.
        for (File old : outDir.listFiles()) {
            old.delete();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is given explicitly; the launch intent only supplies its action, categories
        // and extras.
        Activity activity = Robolectric.buildActivity(XiaomiSplashActivity.class, launch).setup().get();
        Activity shownActivity = null;
        Dialog shownDialog = null;
        // 60 steps of 100 ms give the six simulated seconds.
        for (int step = 0; step < 60; step++) {
            // Compared by identity: only a newly built activity object triggers a capture.
            if (activity != shownActivity) {
                shownActivity = activity;
                capture(activity, null);
            }
            // Only the latest dialog is checked, so if two appear within one step, only the second
            // is captured.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                capture(activity, dialog);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes one intent off the queue, so several activities started in one step
            // are built over the following steps.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents with no component are skipped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The new activity replaces the old one as the one drawn; the old one is not
                // destroyed.
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        try (FileWriter writer = new FileWriter(new File(outDir, "screens.txt"))) {
            for (String line : texts) {
                writer.write(line + "\n");
            }
        }
    }

    private void capture(Activity activity, Dialog dialog) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, metrics, false);
        String name = activity.getClass().getSimpleName();
        // For example, "== screen 2: XiaomiSplashActivity + dialog" heads the texts of the second
        // capture.
        texts.add("== screen " + (++screenCount) + ": " + name + (dialog != null ? " + dialog" : ""));
        collect(activity.getWindow().getDecorView());
        if (dialog != null) {
            // Black at alpha 120 of 255 dims the activity beneath the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            draw(dialog.getWindow().getDecorView(), canvas, metrics, true);
            collect(dialog.getWindow().getDecorView());
        }
        // For example, "02-XiaomiSplashActivity-dialog.png" matches screen 2.
        File file = new File(outDir, String.format("%02d-%s%s.png", screenCount, name, dialog != null ? "-dialog" : ""));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void draw(View view, Canvas canvas, DisplayMetrics metrics, boolean centred) {
        // A dialog gets 90% of the width (1080 px gives 972) and at most the screen height, so it
        // keeps its own height. An activity fills the screen exactly.
        int width = centred ? metrics.widthPixels * 9 / 10 : metrics.widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                centred ? View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST)
                        : View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        // Laid out at the origin; the canvas translation does the positioning.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        if (centred) {
            // Centres the dialog: for 1080 px and 972 px wide, it moves right by (1080 - 972) / 2
            // = 54 px.
            canvas.translate((metrics.widthPixels - view.getMeasuredWidth()) / 2f,
                    (metrics.heightPixels - view.getMeasuredHeight()) / 2f);
        }
        view.draw(canvas);
        // Undoes the translation so it cannot affect a later draw on this canvas.
        canvas.restore();
    }

    private void collect(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are listed. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
