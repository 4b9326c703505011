/*
 * Receives WeChat SDK callbacks. On creation it registers the app id from the wechat_app_id
 * meta-data and passes the launching intent to the API. onNewIntent handles a redelivered intent
 * the same way. Responses are forwarded to the WechatManager singleton, after which the activity
 * finishes, while incoming requests are only logged.
 */
package com.branozo.onesdk.platform.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.branozo.onesdk.utils.AndroidUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
	// This API is used to receive result after wechat to intend to the activity
	protected IWXAPI api;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // An empty LinearLayout is the only content, so the activity shows nothing while it relays
        // the callback.
        LinearLayout layout = new LinearLayout(this);
		super.setContentView(layout);

		String appID = AndroidUtil.getMetaValue(this, "wechat_app_id");
		api = WXAPIFactory.createWXAPI(this, appID, true);
		boolean result = api.registerApp(appID);

		if (result) {
			Log.d("WXEntryBaseActivity ", "WXEntryBaseActivity api 注册成功");
			// The launching intent is handled only if registration succeeded; otherwise no
			// callback runs and the activity stays open.
			api.handleIntent(getIntent(), this);
		} else {
			Log.d("WXEntryBaseActivity ", "WXEntryBaseActivity api 注册失败");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes getIntent return the latest intent rather than the one that started the
		// activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Log.i("WXEntryBaseActivity ", "get message from wx, processed here");
			break;

		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Log.i("WXEntryBaseActivity ", "show message from wx, processed here");
			break;

		default:
			break;
		}
	}

    @Override
    public void onResp(BaseResp resp) {
		WechatManager.getInstance().handleResponse(resp);
		// Finishing after every response closes the activity once the result has been passed on.
		finish();
    }
}
