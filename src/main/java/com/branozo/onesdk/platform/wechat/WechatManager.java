/*
 * A lazily created singleton that wraps IWXAPI for opening WeChat, sharing an image or webpage,
 * and requesting auth. init must run first, because it creates the API and stores the activity and
 * listener that the other methods use. Results arrive later when WXEntryBaseActivity passes each
 * response to handleResponse, which routes auth responses and share responses to different
 * listener callbacks.
 */
package com.branozo.onesdk.platform.wechat;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;

public class WechatManager{

    private static WechatManager instance = null;
    private IWXAPI api = null;
    private Activity activity = null;
	private WechatListener listener;

	/**
	 * Builds an id from the prefix followed by the current milliseconds, for example "img" and
	 * 12345 give "img12345"; a null prefix yields the digits alone.
	 */
	private String createTransactionId(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return type + System.currentTimeMillis();
		}
	}

	/**
	 * Not synchronized; the instance is created on the first call and reused afterwards.
	 */
	public static WechatManager getInstance(){
		if(instance == null){
			instance = new WechatManager();
		}
		return instance;
	}

	protected void openWeChatApp() {
		if (isWeChatInstalled()) {
			WechatManager.getInstance().api.openWXApp();
		}
	}

	/**
	 * The activity is kept for asset access in shareWebpage, and calling init again replaces the
	 * API, activity and listener.
	 */
	protected void init(Activity activity, String appId, WechatListener listener) {
		this.activity = activity;
		this.listener = listener;
		api = WXAPIFactory.createWXAPI(activity, appId,true);
		api.registerApp(appId);
	}

	protected void handleResponse(BaseResp resp) {
		// Without a listener, responses are dropped.
		if (listener != null) {
			// An auth response passes its code, state, language and country; every other response
			// type is treated as a share result.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp r = (SendAuth.Resp) resp;
				listener.onAuthCallback(resp.errCode, r.code, r.state, r.lang, r.country);
			} else {
				listener.onShareCallback(resp.errCode, resp);
			}
		}
	}

    /**
     * share image to wechat
     * @param scene WXSceneSession, WXSceneTimeline or WXSceneFavorite
     * @param image path of the image file
     */
    protected boolean shareImage(int scene, String image) {
		WXImageObject imgObj = new WXImageObject();
		// The image is passed to WeChat by file path rather than as bytes.
		imgObj.setImagePath(image);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransactionId("img");
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}

	/**
	 * share webpage to wechat
	 * @param scene WXSceneSession，WXSceneTimeline，WXSceneFavorite
	 * @param thumbImage path from assets or sdcard,if you pick from SDCard,you can input "/sdcard/test.jpg"，if you copy to assets,you can input test.jpg
	 */
	protected boolean shareWebpage(int scene, String title, String description, String thumbImage, String rcdImageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		// rcdImageUrl becomes the link that the shared page opens.
		webpage.webpageUrl = rcdImageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = title;
		msg.description = description;
		msg.mediaTagName = "";
		AssetManager assetManager = activity.getResources().getAssets();
		InputStream inputStream = null;
		Bitmap thumb = null;
		try {
			// The thumbnail is first looked up as an asset name and then as a file path; if
			// neither works, the method returns false without sending anything.
			inputStream = assetManager.open(thumbImage);

			thumb = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		}
		catch (Exception e) {
			// if open from assets faild, try from SDCard.
			File file = new File(thumbImage);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_8888 is requested only for file-path thumbnails, while asset thumbnails
				// decode with the default options.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				thumb = BitmapFactory.decodeFile(thumbImage, options);
			}
			else {
				return false;
			}
		}
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransactionId("webpage");
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}

    protected boolean requestAuth(String scope, String state) {
        if (api != null) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = state;
            // True is returned once the request is sent, whatever sendReq returns; the real
            // outcome arrives through onAuthCallback.
            api.sendReq(req);
            return true;
        }
        return false;
    }

    protected boolean isWeChatInstalled() {
        // Returns false before init has created the API.
        if (WechatManager.getInstance().api == null) {
            return false;
        }
        return WechatManager.getInstance().api.isWXAppInstalled();
    }

	public IWXAPI getWXAPI() {
		return api;
	}
}
