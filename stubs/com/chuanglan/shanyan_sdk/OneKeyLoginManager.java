/* Stand-in for the Shanyan one-tap phone sign-in SDK (not served by any registry): init needs an
   app id, the phone-info prefetch needs a SIM (the device's SIM operator), and the auth page is a
   plain dialog built from ShanYanUIConfig on the current game activity: its login button gives 1000
   and a fresh token, closing it gives 1011. */
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.UUID;

public class OneKeyLoginManager {
    private static final String TAG = "OneKeyLoginManager";
    private static OneKeyLoginManager sInstance;

    private Context _context;
    private boolean _preInitOk = false;
    private String _maskedNumber = "";
    private ShanYanUIConfig _uiConfig;

    public static synchronized OneKeyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneKeyLoginManager();
        }
        return sInstance;
    }

    public void init(Context context, String appId, InitListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            listener.getInitStatus(1002, "{\"message\":\"appId is empty\"}");
            return;
        }
        _context = context.getApplicationContext();
        listener.getInitStatus(1022, "{\"message\":\"init success\"}");
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        _preInitOk = false;
        if (_context == null) {
            listener.getPhoneInfoStatus(1023, "{\"message\":\"not initialised\"}");
            return;
        }
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        if (TextUtils.isEmpty(operator)) {
            listener.getPhoneInfoStatus(1023, "{\"message\":\"no SIM card\"}");
            return;
        }
        _maskedNumber = maskNumber(tm);
        _preInitOk = true;
        listener.getPhoneInfoStatus(1022, "{\"operator\":\"" + operator + "\"}");
    }

    /**
     * True while the last phone-info prefetch succeeded.
     */
    public boolean getPreIntStatus() {
        return _preInitOk;
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        _uiConfig = config;
    }

    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener authListener, OneKeyLoginListener loginListener) {
        Context current = Cocos2dxActivity.getContext();
        if (!(current instanceof Activity) || ((Activity) current).isFinishing()) {
            authListener.getOpenLoginAuthStatus(1014, "{\"message\":\"no activity to show the auth page\"}");
            return;
        }
        if (!_preInitOk) {
            authListener.getOpenLoginAuthStatus(1023, "{\"message\":\"getPhoneInfo has not succeeded\"}");
            return;
        }
        showAuthPage((Activity) current, isFinish, loginListener);
        authListener.getOpenLoginAuthStatus(1000, "{\"message\":\"auth page shown\"}");
    }

    // "138****5678" from the line number when the device tells it, else only the mask.
    private static String maskNumber(TelephonyManager tm) {
        String number = null;
        try {
            number = tm.getLine1Number();
        } catch (Exception e) {
            Log.w(TAG, "line number: " + e);
        }
        String digits = number != null ? number.replaceAll("[^0-9]", "") : "";
        if (digits.length() < 7) {
            return "***********";
        }
        return digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4);
    }

    private void showAuthPage(final Activity activity, final boolean isFinish, final OneKeyLoginListener loginListener) {
        final ShanYanUIConfig c = _uiConfig != null ? _uiConfig : new ShanYanUIConfig.Builder().build();
        final float density = activity.getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                loginListener.getOneKeyLoginStatus(1011, "{\"message\":\"cancel\"}");
            }
        });

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (c.getAuthBGImgPath() != null) {
            root.setBackground(c.getAuthBGImgPath());
        } else {
            root.setBackgroundColor(Color.WHITE);
        }

        // Navigation bar: title and the close button.
        FrameLayout nav = new FrameLayout(activity);
        nav.setBackgroundColor(c.getNavColor());
        TextView title = new TextView(activity);
        title.setText(c.getNavText());
        title.setTextColor(c.getNavTextColor());
        nav.addView(title, place(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0));
        ImageView close = new ImageView(activity);
        close.setImageDrawable(c.getNavReturnImgPath());
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        FrameLayout.LayoutParams closeParams = place(dp(c.getNavReturnBtnWidth(), density), dp(c.getNavReturnBtnHeight(), density), Gravity.CENTER_VERTICAL | Gravity.END, 0, 0);
        closeParams.rightMargin = dp(c.getNavReturnBtnOffsetRightX(), density);
        nav.addView(close, closeParams);
        root.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(49, density)));

        // Body: everything placed by its offset from the top (the privacy line from the bottom).
        FrameLayout body = new FrameLayout(activity);
        int top = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        if (!c.isLogoHidden()) {
            ImageView logo = new ImageView(activity);
            logo.setImageDrawable(c.getLogoImgPath());
            body.addView(logo, place(dp(c.getLogoWidth(), density), dp(c.getLogoHeight(), density), top, dp(c.getLogoOffsetY(), density), 0));
        }
        TextView number = new TextView(activity);
        number.setText(_maskedNumber);
        number.setTextColor(c.getNumberColor());
        number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getNumberSize());
        body.addView(number, place(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, top, dp(c.getNumFieldOffsetY(), density), 0));

        if (!c.isSloganHidden()) {
            TextView slogan = new TextView(activity);
            slogan.setText("认证服务由运营商提供");
            slogan.setTextColor(c.getSloganTextColor());
            slogan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getSloganTextSize());
            body.addView(slogan, place(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, top, dp(c.getSloganOffsetY(), density), 0));
        }

        // Privacy line: the box must be ticked before signing in.
        final boolean[] agreed = {c.isPrivacyState()};
        LinearLayout privacy = new LinearLayout(activity);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView check = new ImageView(activity);
        check.setImageDrawable(agreed[0] ? c.getCheckedImgPath() : c.getUncheckedImgPath());
        check.setContentDescription("privacy_check");
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed[0] = !agreed[0];
                check.setImageDrawable(agreed[0] ? c.getCheckedImgPath() : c.getUncheckedImgPath());
            }
        });
        int box = dp(c.getPrivacyTextSize() + 4, density);
        privacy.addView(check, new LinearLayout.LayoutParams(box, box));
        String open = c.isPrivacySmhHidden() ? "" : "《";
        String end = c.isPrivacySmhHidden() ? "" : "》";
        StringBuilder names = new StringBuilder("同意");
        if (c.getPrivacyOneName() != null) {
            names.append(open).append(c.getPrivacyOneName()).append(end);
        }
        if (c.getPrivacyTwoName() != null) {
            names.append("和").append(open).append(c.getPrivacyTwoName()).append(end);
        }
        names.append("并授权获取本机号码");
        TextView privacyText = new TextView(activity);
        privacyText.setText(names);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getPrivacyTextSize());
        privacy.addView(privacyText);
        body.addView(privacy, place(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(c.getPrivacyOffsetBottomY(), density)));

        Button login = new Button(activity);
        login.setText(c.getLogBtnText());
        login.setTextColor(c.getLogBtnTextColor());
        login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getLogBtnTextSize());
        if (c.getLogBtnImgPath() != null) {
            login.setBackground(c.getLogBtnImgPath());
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed[0]) {
                    Toast.makeText(activity, "请勾选同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFinish) {
                    dialog.dismiss();
                }
                // The token is a random hex string made on the device with no network call. The
                // public SDK returns a token issued by the carrier's service, which a server
                // exchanges for the phone number; this token maps to no number.
                String token = UUID.randomUUID().toString().replace("-", "");
                loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
            }
        });
        body.addView(login, place(dp(c.getLogBtnWidth(), density), dp(c.getLogBtnHeight(), density), top, dp(c.getLogBtnOffsetY(), density), 0));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            if (c.isDialogTheme()) {
                window.setLayout(dp(c.getDialogWidth(), density), dp(c.getDialogHeight(), density));
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.gravity = c.isDialogBottom() ? Gravity.BOTTOM : Gravity.CENTER;
                attrs.x = dp(c.getDialogX(), density);
                attrs.y = dp(c.getDialogY(), density);
                window.setAttributes(attrs);
            } else {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        dialog.show();
    }

    private static FrameLayout.LayoutParams place(int width, int height, int gravity, int topMargin, int bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        return params;
    }

    private static int dp(int value, float density) {
        return Math.round(value * density);
    }
}
