/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here). It keeps
 * the current game activity for getContext(), loads the game's native library named by the
 * manifest's android.app.lib_name, and shows a plain game view in place of the GL surface.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        onLoadNativeLibraries();

        TextView gameView = new TextView(this);
        gameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        gameView.setTextColor(Color.WHITE);
        gameView.setTextSize(32);
        gameView.setGravity(Gravity.CENTER);
        gameView.setBackgroundColor(Color.rgb(40, 60, 140));
        setContentView(gameView);
    }

    protected void onLoadNativeLibraries() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            System.loadLibrary(ai.metaData.getString("android.app.lib_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
