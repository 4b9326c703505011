/* Stand-in for the Shanyan one-tap phone sign-in SDK (not served by any registry): the look of the
   auth page. The Builder keeps what the app sets; OneKeyLoginManager's page reads it back. */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;

public class ShanYanUIConfig {
    private boolean dialogTheme;
    private int dialogWidth;
    private int dialogHeight;
    private int dialogX;
    private int dialogY;
    private boolean dialogBottom;
    private int navColor;
    private String navText = "";
    private int navTextColor;
    private Drawable navReturnImg;
    private int navReturnBtnWidth = 25;
    private int navReturnBtnHeight = 25;
    private int navReturnBtnOffsetRightX;
    private Drawable authBGImg;
    private Drawable logoImg;
    private int logoWidth = 70;
    private int logoHeight = 70;
    private int logoOffsetY;
    private boolean logoHidden;
    private int numberColor = 0xff000000;
    private int numFieldOffsetY;
    private int numberSize = 18;
    private String logBtnText = "本机号码一键登录";
    private int logBtnTextColor = 0xffffffff;
    private Drawable logBtnImg;
    private int logBtnOffsetY;
    private int logBtnTextSize = 15;
    private int logBtnWidth = 250;
    private int logBtnHeight = 40;
    private String privacyOneName;
    private String privacyOneUrl;
    private String privacyTwoName;
    private String privacyTwoUrl;
    private int privacyOffsetBottomY;
    private Drawable uncheckedImg;
    private Drawable checkedImg;
    private int privacyTextSize = 12;
    private boolean privacySmhHidden;
    private boolean privacyState;
    private int sloganTextColor = 0xff999999;
    private int sloganOffsetY;
    private int sloganTextSize = 9;
    private boolean sloganHidden;

    public boolean isDialogTheme() { return dialogTheme; }
    public int getDialogWidth() { return dialogWidth; }
    public int getDialogHeight() { return dialogHeight; }
    public int getDialogX() { return dialogX; }
    public int getDialogY() { return dialogY; }
    public boolean isDialogBottom() { return dialogBottom; }
    public int getNavColor() { return navColor; }
    public String getNavText() { return navText; }
    public int getNavTextColor() { return navTextColor; }
    public Drawable getNavReturnImgPath() { return navReturnImg; }
    public int getNavReturnBtnWidth() { return navReturnBtnWidth; }
    public int getNavReturnBtnHeight() { return navReturnBtnHeight; }
    public int getNavReturnBtnOffsetRightX() { return navReturnBtnOffsetRightX; }
    public Drawable getAuthBGImgPath() { return authBGImg; }
    public Drawable getLogoImgPath() { return logoImg; }
    public int getLogoWidth() { return logoWidth; }
    public int getLogoHeight() { return logoHeight; }
    public int getLogoOffsetY() { return logoOffsetY; }
    public boolean isLogoHidden() { return logoHidden; }
    public int getNumberColor() { return numberColor; }
    public int getNumFieldOffsetY() { return numFieldOffsetY; }
    public int getNumberSize() { return numberSize; }
    public String getLogBtnText() { return logBtnText; }
    public int getLogBtnTextColor() { return logBtnTextColor; }
    public Drawable getLogBtnImgPath() { return logBtnImg; }
    public int getLogBtnOffsetY() { return logBtnOffsetY; }
    public int getLogBtnTextSize() { return logBtnTextSize; }
    public int getLogBtnWidth() { return logBtnWidth; }
    public int getLogBtnHeight() { return logBtnHeight; }
    public String getPrivacyOneName() { return privacyOneName; }
    public String getPrivacyTwoName() { return privacyTwoName; }
    public int getPrivacyOffsetBottomY() { return privacyOffsetBottomY; }
    public Drawable getUncheckedImgPath() { return uncheckedImg; }
    public Drawable getCheckedImgPath() { return checkedImg; }
    public int getPrivacyTextSize() { return privacyTextSize; }
    public boolean isPrivacySmhHidden() { return privacySmhHidden; }
    public boolean isPrivacyState() { return privacyState; }
    public int getSloganTextColor() { return sloganTextColor; }
    public int getSloganOffsetY() { return sloganOffsetY; }
    public int getSloganTextSize() { return sloganTextSize; }
    public boolean isSloganHidden() { return sloganHidden; }

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        /** Sizes in dp. */
        public Builder setDialogTheme(boolean isDialogTheme, int width, int height, int x, int y, boolean isBottom) {
            c.dialogTheme = isDialogTheme;
            c.dialogWidth = width;
            c.dialogHeight = height;
            c.dialogX = x;
            c.dialogY = y;
            c.dialogBottom = isBottom;
            return this;
        }
        public Builder setNavColor(int color) { c.navColor = color; return this; }
        public Builder setNavText(String text) { c.navText = text; return this; }
        public Builder setNavTextColor(int color) { c.navTextColor = color; return this; }
        public Builder setNavReturnImgPath(Drawable d) { c.navReturnImg = d; return this; }
        public Builder setNavReturnBtnWidth(int dp) { c.navReturnBtnWidth = dp; return this; }
        public Builder setNavReturnBtnHeight(int dp) { c.navReturnBtnHeight = dp; return this; }
        public Builder setNavReturnBtnOffsetRightX(int dp) { c.navReturnBtnOffsetRightX = dp; return this; }
        public Builder setAuthBGImgPath(Drawable d) { c.authBGImg = d; return this; }
        public Builder setLogoImgPath(Drawable d) { c.logoImg = d; return this; }
        public Builder setLogoWidth(int dp) { c.logoWidth = dp; return this; }
        public Builder setLogoHeight(int dp) { c.logoHeight = dp; return this; }
        public Builder setLogoOffsetY(int dp) { c.logoOffsetY = dp; return this; }
        public Builder setLogoHidden(boolean hidden) { c.logoHidden = hidden; return this; }
        public Builder setNumberColor(int color) { c.numberColor = color; return this; }
        public Builder setNumFieldOffsetY(int dp) { c.numFieldOffsetY = dp; return this; }
        public Builder setNumberSize(int dp) { c.numberSize = dp; return this; }
        public Builder setLogBtnText(String text) { c.logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { c.logBtnTextColor = color; return this; }
        public Builder setLogBtnImgPath(Drawable d) { c.logBtnImg = d; return this; }
        public Builder setLogBtnOffsetY(int dp) { c.logBtnOffsetY = dp; return this; }
        public Builder setLogBtnTextSize(int dp) { c.logBtnTextSize = dp; return this; }
        public Builder setLogBtnWidth(int dp) { c.logBtnWidth = dp; return this; }
        public Builder setLogBtnHeight(int dp) { c.logBtnHeight = dp; return this; }
        public Builder setAppPrivacyOne(String name, String url) { c.privacyOneName = name; c.privacyOneUrl = url; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { c.privacyTwoName = name; c.privacyTwoUrl = url; return this; }
        public Builder setPrivacyOffsetBottomY(int dp) { c.privacyOffsetBottomY = dp; return this; }
        public Builder setUncheckedImgPath(Drawable d) { c.uncheckedImg = d; return this; }
        public Builder setCheckedImgPath(Drawable d) { c.checkedImg = d; return this; }
        public Builder setPrivacyTextSize(int dp) { c.privacyTextSize = dp; return this; }
        public Builder setPrivacySmhHidden(boolean hidden) { c.privacySmhHidden = hidden; return this; }
        public Builder setPrivacyState(boolean checked) { c.privacyState = checked; return this; }
        public Builder setSloganTextColor(int color) { c.sloganTextColor = color; return this; }
        public Builder setSloganOffsetY(int dp) { c.sloganOffsetY = dp; return this; }
        public Builder setSloganTextSize(int dp) { c.sloganTextSize = dp; return this; }
        public Builder setSloganHidden(boolean hidden) { c.sloganHidden = hidden; return this; }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
