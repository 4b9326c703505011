/*
 * Records whether the app was launched from the game center package. After the base splash setup,
 * it reads Activity's private mReferrer through reflection and passes "1" or "0" to DeviceManager.
 */
package com.mibetix.jelly.xiaomi;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.AppSplashActivity;

import java.lang.reflect.Field;

public class XiaomiSplashActivity extends AppSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LOLLIPOP is API 21, so the check runs only on API 22 and later; on older releases the
        // flag is not set here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {//通过 mReferrer 判断是否从小米游戏中心启动
            try {
                Class clazz = Class.forName("android.app.Activity");
                Field field = clazz.getDeclaredField("mReferrer");
                field.setAccessible(true);
                String referrer = (String) field.get(this);
                boolean isFromGameCenter = referrer.equals("com.xiaomi.gamecenter");

                Log.i("gamecenter", referrer);
                DeviceManager.setIsFromGameCenter(isFromGameCenter ? "1" : "0");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
