/*
 * Builds the dialog-style theme for the one-key login authorization page. It looks up drawables by
 * resource name in the app's own package and passes them, with fixed sizes, offsets, texts and
 * colors, to the SDK's ShanYanUIConfig builder. ShanyanManager applies the result with
 * setAuthThemeConfig each time it opens the page.
 */
package com.branozo.jelly;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class ShanyanConfig {
    /**
     * Uses the Context only for the package name and Resources, and caches nothing, so every call
     * reloads the six drawables and returns a new config.
     */
    public static ShanYanUIConfig getDialogUiConfig(Context ctx){
        String packageName = ctx.getPackageName();

        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists in the package,
        // and getDrawable then throws Resources.NotFoundException. So each name must exist in the
        // app's resources: ic_launcher under mipmap, the other five under drawable.
        Drawable authBgDrawable = resources.getDrawable(resources.getIdentifier("sysdk_login_bg", "drawable",packageName));
        Drawable closeDrawable = resources.getDrawable(resources.getIdentifier("close_black", "drawable",packageName));
        Drawable logoDrawable = resources.getDrawable(resources.getIdentifier("ic_launcher", "mipmap",packageName));
        Drawable logBtnDrawable = resources.getDrawable(resources.getIdentifier("login_btn_bg", "drawable",packageName));

        Drawable uncheckedDrawable = resources.getDrawable(resources.getIdentifier("umcsdk_uncheck_image", "drawable",packageName));
        Drawable checkedDrawable = resources.getDrawable(resources.getIdentifier("umcsdk_check_image", "drawable",packageName));

        // The dialog width is the value from AbScreenUtils.getScreenWidth minus 66, so a reported
        // width of 360 gives 294; the height is fixed at 400.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, AbScreenUtils.getScreenWidth(ctx,true)-66,400, 0, 0, false)

                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(0xff080808)
                .setNavReturnImgPath(closeDrawable)
                .setNavReturnBtnWidth(25)
                .setNavReturnBtnHeight(25)
                .setNavReturnBtnOffsetRightX(15)//单位dp
                .setAuthBGImgPath(authBgDrawable)//设置授权页背景

                .setLogoImgPath(logoDrawable)
                .setLogoWidth(108)
                .setLogoHeight(45)
                .setLogoOffsetY(15) //单位dp
                .setLogoHidden(false)

                //设置号码栏属性
                .setNumberColor(0xff397bf9)
                .setNumFieldOffsetY(64) //单位dp
                .setNumberSize(18) //单位dp
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(130) //单位dp
                .setLogBtnTextSize(15) //单位dp
                .setLogBtnWidth(250) //单位dp
                .setLogBtnHeight(40) //单位dp

                .setAppPrivacyOne("闪验用户协议", "https://api.253.com/api_doc/yin-si-zheng-ce/wei-hu-wang-luo-an-quan-sheng-ming.html")//授权页协议名称一和url地址
                .setAppPrivacyTwo("闪验隐私政策", "https://api.253.com/api_doc/yin-si-zheng-ce/ge-ren-xin-xi-bao-hu-sheng-ming.html")
                .setPrivacyOffsetBottomY(15) //单位dp
                .setUncheckedImgPath(uncheckedDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyTextSize(12)
                .setPrivacySmhHidden(true)
                .setPrivacyState(false)
                .setSloganTextColor(0xFF999999)
                .setSloganOffsetY(295) //单位dp
                .setSloganTextSize(9) //单位dp
                .setSloganHidden(true)
                .build();
    }
}
