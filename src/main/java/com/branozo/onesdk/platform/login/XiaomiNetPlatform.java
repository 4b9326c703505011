/*
 * Runs the Xiaomi game-center login through MiCommplatform and reports the result through
 * LoginPlatform.callbackLogin. login first marks user agreement on the purchase wrapper if one
 * exists, then starts miLogin. On success the uid and session id are kept in fields that other
 * code reads through getInstance, which returns the most recently constructed instance. The
 * callback is skipped when login is called with NOT_CALLBACK_FLAG, but the uid and session are
 * still stored.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.purchase.IAPXiaomiNetWrapper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;

public class XiaomiNetPlatform extends LoginPlatform {
	
    /**
     * Holds the last constructed instance; it stays null until the constructor has run.
     */
    private static XiaomiNetPlatform _xiaomiNetPlatform;
    /**
     * Passing this as the login parameter stores the account data without notifying the listener.
     */
    public final static String NOT_CALLBACK_FLAG = "not_need_callback";

    private String _miUid = "";
	private String _miSessionId = "";


	public void toLogin(String params){
		this.login(params);
	}

	public XiaomiNetPlatform(Activity activity, LoginListener listener) {
        super(activity, listener);
        this._platform = PlatformEnum.XiaomiNet;
        _xiaomiNetPlatform = this;
	}
	
	@Override
    protected void onCreate()
    {

    }
	
	@Override
	protected void login(String params) {
        // Any other value, null included, needs a callback, because equals on the constant returns
        // false for null.
        final boolean bNeedCallback = !NOT_CALLBACK_FLAG.equals(params);
		if(IAPXiaomiNetWrapper.getInstance() != null) {
			// Called before miLogin so the purchase side sees agreement before the login starts.
			IAPXiaomiNetWrapper.getInstance().callMiOnUserAgreed(true);
		}
		MiCommplatform.getInstance().miLogin(this._activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int resultCode, MiAccountInfo miAccountInfo) {
                switch (resultCode) {
				// 0 is success; -102, -12 and any other code become failure messages, for example
				// -12 gives "user cancel:-12".
				case 0:
					try {
						_miUid = miAccountInfo.getUid();
						String userName = miAccountInfo.getNikename();
						_miSessionId = miAccountInfo.getSessionId();
						JSONObject loginObj = new JSONObject();
						loginObj.put("id", _miUid);
						loginObj.put("name", userName);
						String msg = LoginUserInfoManager.appendLoginUserInfoJson(loginObj, _miUid, userName);
						doCallbackLogin(true, _miUid, msg, bNeedCallback);
					}
					catch(Exception e) {
						doCallbackLogin(false, "", "msg:" + e.getMessage(), bNeedCallback);
					}

					break;
				case -102:
					doCallbackLogin(false, "", "login fail:" + resultCode, bNeedCallback);
					break;
				case -12:
					doCallbackLogin(false, "", "user cancel:" + resultCode, bNeedCallback);
					break;
				default:
					doCallbackLogin(false, "", "login error:" + resultCode, bNeedCallback);
					break;
				}
            }

        });
	}

    private void doCallbackLogin(boolean isLoginSuccess, String uuid, String msg, boolean bNeedCallback) {
        if(bNeedCallback) {
            this.callbackLogin(isLoginSuccess, this._platform.getChannel(), uuid, msg);
        }
    }

	public static XiaomiNetPlatform getInstance() {
		return _xiaomiNetPlatform;
	}

	public String getMiSessionId() {
		return _miSessionId;
	}

	public String getMiUid() {
		return _miUid;
	}
}
