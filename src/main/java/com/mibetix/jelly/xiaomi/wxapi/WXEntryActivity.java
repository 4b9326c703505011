/*
 * Inherits all behaviour from WXEntryBaseActivity unchanged, placed under this package's wxapi
 * subpackage.
 */
package com.mibetix.jelly.xiaomi.wxapi;

import com.branozo.onesdk.platform.wechat.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity {

}
