/* Stand-in for the Xiaomi game-center SDK (not served by any registry): a plain sign-in dialog whose
   account (uid made once, kept in this app's SharedPreferences) survives between logins, a payment
   dialog that never pays (this build has no Xiaomi payment), and a plain exit dialog. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final String PREFS = "mi_gamecenter_standin";
    private static MiCommplatform sInstance;

    public static synchronized MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    protected MiCommplatform() {
    }

    /**
     * Only logs here, and miLogin, miUniPay and miAppExit work whether or not it was called; the
     * game-center SDK expects this call once the user has accepted the privacy terms.
     */
    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(final Activity activity, final OnLoginProcessListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("小米账号")
                .setMessage("使用本机小米账号登录游戏")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.finishLoginProcess(0, signIn(activity));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.finishLoginProcess(-12, null);
                    }
                })
                .show();
    }

    // The device's account: uid and nickname made at the first sign-in, a new session each time.
    private MiAccountInfo signIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        if (uid.isEmpty()) {
            SecureRandom random = new SecureRandom();
            // The uid here is made on the device, not issued by a Xiaomi account server: ten
            // digits with the first in 1–9, so it never starts with 0. For example, 3 then
            // 048271956 gives "3048271956" and the nickname "小米用户1956".
            StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
            for (int i = 0; i < 9; i++) {
                sb.append(random.nextInt(10));
            }
            uid = sb.toString();
            prefs.edit().putString("uid", uid).putString("nikename", "小米用户" + uid.substring(uid.length() - 4)).apply();
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        return new MiAccountInfo(uid, prefs.getString("nikename", ""), sessionId);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("小米支付")
                .setMessage("此版本不提供小米支付，订单 " + buyInfo.getCpOrderId() + " 未支付")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Even the confirm button reports -18003 (a failed payment in the SDK's
                        // codes), never 0, so no order is ever paid in this stub.
                        listener.finishPayProcess(-18003);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.finishPayProcess(-18004);
                    }
                })
                .show();
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(10001);
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(10002);
                    }
                })
                .show();
    }
}
