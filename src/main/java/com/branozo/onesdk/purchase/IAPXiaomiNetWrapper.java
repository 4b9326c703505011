/*
 * Bridges the shared purchase wrapper to the Mi game center SDK for payment, exit and real-name
 * certification. init stores an app secret, tells the SDK once that the user agreed, and reports
 * success. purchase and doCertification both depend on XiaomiNetPlatform holding a logged-in Mi
 * uid; without one they report failure and start a login. Certification posts a signed request
 * with Volley, and certificationResult turns the JSON reply into a listener callback.
 */
package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.platform.login.XiaomiNetPlatform;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.Base64Util;
import com.branozo.onesdk.utils.NetworkVolleyManager;
import com.branozo.onesdk.utils.SignUtil;
import com.branozo.onesdk.utils.StringUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class IAPXiaomiNetWrapper extends IAPWrapper {
  /**
   * Each constructor call overwrites this, so getInstance returns the most recently created
   * wrapper, or null before any.
   */
  private static IAPXiaomiNetWrapper _instance;
  /**
   * Used as the HMAC key for certification; doCertification refuses to run while it is still
   * empty.
   */
  private String _appSecret = "";
  private boolean _isSDKUserAgreed = false;

  private static final String LOGIN_VALIDATE_URL = "https://mis.migc.xiaomi.com/api/biz/service/loginvalidate";


  public IAPXiaomiNetWrapper(Activity activity, PurchaseListener listener) {
    super(activity, listener);
    _platform = PlatformEnum.XiaomiNet;
    _instance = this;
  }

  /**
   * The flag is set only after the SDK call, so a call made while there is no activity does
   * nothing and leaves a later call free to notify.
   */
  public void callMiOnUserAgreed(boolean inited) {
    if (_activity != null) {
      // notify the Mi SDK of the user's agreement only once
      if (_isSDKUserAgreed) {
        return;
      }
      MiCommplatform.getInstance().onUserAgreed(_activity);
      _isSDKUserAgreed = true;
    }
  }

  @Override
  protected void init(String... args) {
    // Arguments are optional; with none, the secret stays empty and init still reports success,
    // but certification will fail.
    if (args.length >= 1) {
      _appSecret = args[0];
    }
    callMiOnUserAgreed(true);

    _initState = PurchaseInitState.InitedSuccess;
    _listener.initComplete(_platform, PurchaseInitState.InitedSuccess);
  }

  @Override
  protected void purchase(String productId, String productName, String productPrice, String orderId, String serverId, String currency) {
    // purchasing requires a logged-in Mi user
    if (XiaomiNetPlatform.getInstance() == null || TextUtils.isEmpty(XiaomiNetPlatform.getInstance().getMiUid())) {
      PurchaseResult purchaseResult = getPurchaseResult(PurchaseState.Fail, productId, orderId);
      purchaseResult.setReason("当前未登录，请登录后重试");
      _listener.payComplete(purchaseResult);
      // The failure is reported before login starts, so the caller has to start the purchase again
      // once the user has logged in.
      login();
      return;
    }
    int price = 0;
    try {
      // The price is truncated, not rounded: "12.5" becomes 12 and "0.9" becomes 0; a null or
      // non-numeric price lands in the catch.
      price = Float.valueOf(productPrice).intValue();
    } catch (Exception e) {
      PurchaseResult purchaseResult = getPurchaseResult(PurchaseState.Fail, productId, orderId);
      purchaseResult.setReason("价格不合理");
      _listener.payComplete(purchaseResult);
      return;
    }

    MiBuyInfo miBuyInfo = new MiBuyInfo();
    miBuyInfo.setCpOrderId(orderId);
    // The order carries the inherited payload, role id and level, while the server name is always
    // "default".
    miBuyInfo.setCpUserInfo(_payload);
    miBuyInfo.setAmount(price);
    Bundle mBundle = new Bundle();
    mBundle.putString("roleId", _userId);
    mBundle.putString("lv", _level);
    mBundle.putString("serverName", "default");
    miBuyInfo.setExtraInfo(mBundle);
    MiCommplatform.getInstance().miUniPay(_activity, miBuyInfo, new OnPayProcessListener() {
      @Override
      public void finishPayProcess(int code) {
        // The result starts as Fail and the switch changes its state. Only codes 0, -18004 and
        // -18006 get their own states. Success and Cancel get no code; Purchasing and every other
        // code keep the numeric code.
        PurchaseResult purchaseResult = getPurchaseResult(PurchaseState.Fail, _productId, _orderId);
        switch (code) {
          case 0:
            purchaseResult.setState(PurchaseState.Success);
            break;
          case -18004:
            purchaseResult.setState(PurchaseState.Cancel);
            break;
          case -18006:
            purchaseResult.setState(PurchaseState.Purchasing);
            purchaseResult.setCode(String.valueOf(code));
            break;
          default:
            purchaseResult.setState(PurchaseState.Fail);
            purchaseResult.setCode(String.valueOf(code));
            purchaseResult.setReason("支付失败");
            break;
        }
        _listener.payComplete(purchaseResult);
      }
    });
  }

  private void login() {
    if (XiaomiNetPlatform.getInstance() != null) {
      // NOT_CALLBACK_FLAG is passed to toLogin; nothing happens when the platform has no instance.
      XiaomiNetPlatform.getInstance().toLogin(XiaomiNetPlatform.NOT_CALLBACK_FLAG);
    }
  }

  @Override
  protected void onCreate() {
    super.onCreate();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected boolean exitGame() {
    // Only exit code 10001 quits the activity; exitGame returns true whatever the user chooses.
    MiCommplatform.getInstance().miAppExit(_activity, new OnExitListner() {
      @Override
      public void onExit(int code) {
        if (code == 10001) {
          AndroidUtil.quit(_activity);
        }
      }
    });
    return true;
  }

  @Override
  protected void checkCertification(String userId) {
    // The userId argument is not sent; the "check" or "info" type only changes how
    // certificationResult reads the reply.
    doCertification("check");
  }

  @Override
  protected void getCertificationInfo(String userId) {
    doCertification("info");
  }

  private void doCertification(final String type) {
    // the login validation needs the Mi uid and session
    if (TextUtils.isEmpty(XiaomiNetPlatform.getInstance().getMiUid()) || TextUtils.isEmpty(XiaomiNetPlatform.getInstance().getMiSessionId())) {
      _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, "Need to login, please try again after login."));
      login();
      return;
    }
    if (TextUtils.isEmpty(_appSecret)) {
      _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, "app secret is null"));
      return;
    }
    // The app id comes from the manifest meta-data key, so a missing entry is still put into the
    // request and signed.
    final String appId = AndroidUtil.getMetaValue(_activity, "xiaomi_app_id");
    HashMap<String, String> paramMap = new HashMap<String, String>();
    paramMap.put("appId", appId);
    paramMap.put("session", XiaomiNetPlatform.getInstance().getMiSessionId());
    paramMap.put("uid", XiaomiNetPlatform.getInstance().getMiUid());
    // The signature is computed before it is added to the map, so it covers appId, session and uid
    // only. The Base64 HMAC-SHA1 result is decoded to bytes and then written as hex.
    paramMap.put("signature", SignUtil.bytesToHexStr(Base64Util.decode(SignUtil.getHmacSHA1Sign(StringUtils.map2String(paramMap), _appSecret))));
    // The map is turned into a string again so that the body includes the signature.
    final String bodyStr = StringUtils.map2String(paramMap);

    StringRequest request = new StringRequest(Request.Method.POST, LOGIN_VALIDATE_URL, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        certificationResult(type, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, error.toString()));
      }
    }) {
      @Override
      public byte[] getBody() throws AuthFailureError {
        // String.getBytes() uses the platform default charset.
        return bodyStr.getBytes();
      }

      @Override
      public Priority getPriority() {
        return Priority.IMMEDIATE;
      }
    };
    NetworkVolleyManager.getInstance(_activity).addToRequestQueue(request);
  }

  private void certificationResult(String type, String response) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      int errorCode = jsonObject.optInt("errcode");
      // A missing errcode reads as 0 through optInt, so it is treated as a failure and the raw
      // reply is passed on.
      if (errorCode != 200) {
        _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, response));
        return;
      }
      int adult = jsonObject.optInt("adult");
      int age = jsonObject.optInt("age");
      // For "check", adult 407 or 408 gives 1 and 409 gives 0, with age -1. For "info", 407 gives
      // 1 and 408 gives 0, with the reported age. Anything else returns -1 with the raw reply.
      if ("check".equals(type)) {
        if (adult >= 407 && adult <= 408) {
          _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, 1, -1, ""));
        } else if (adult == 409) {
          _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, 0, -1, ""));
        } else {
          _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, response));
        }
      } else if ("info".equals(type)) {
        if (adult == 407) {
          _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, 1, age, ""));
        } else if (adult == 408) {
          _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, 0, age, ""));
        } else {
          _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, response));
        }
      } else {
        _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, response));
      }
    } catch (Exception e) {
      // Parse errors report the exception message in place of the response.
      _listener.certificationCallback(IAPWrapper.getCertificationResultString(type, -1, -1, e.getMessage()));
    }
  }

  public static IAPXiaomiNetWrapper getInstance() {
    return  _instance;
  }

}
