/*
 * Picks, when constructed, the first class in WRAPPER_CLASSES that exists in the build, creates it
 * by reflection with the activity and listener, and keeps it as the one wrapper for every later
 * call. The game first calls initPlatformIAPWrapper, then initIAPs and purchase. purchase copies
 * the order fields onto the wrapper before calling its purchase, so the wrapper can read them when
 * it reports results. Lifecycle and activity events are passed to the wrapper unchanged.
 */
package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.Utils;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * Facade that builds the purchase wrapper present in this build and forwards the game's calls to
 * it. Without a wrapper, forwards do nothing or return false.
 */
public class PurchaseController {
    private static final String TAG = "PurchaseController";

    // 通过类是否存在来选择哪个平台, in this order
    private static final String[] WRAPPER_CLASSES = {
            "com.branozo.onesdk.purchase.IAPXiaomiNetWrapper"
    };

    private Activity _activity;
    private PurchaseListener _listener;
    /**
     * Null when no listed class exists or when creating it failed. Every method below checks this
     * before forwarding.
     */
    private IAPWrapper _wrapper;

    public PurchaseController(Activity activity, PurchaseListener listener) {
        _activity = activity;
        _listener = listener;
        // The loop breaks at the first class that exists. A later class is not tried even if
        // creating the first one fails.
        for (String className : WRAPPER_CLASSES) {
            if (Utils.hasClass(className)) {
                createWrapper(className);
                break;
            }
        }
    }

    // 根据类名生成SDK对象
    private void createWrapper(String className) {
        try {
            Class cls = Class.forName(className);
            // The wrapper class needs a public constructor taking exactly (Activity,
            // PurchaseListener), because getConstructor finds only public constructors.
            Constructor constructor = cls.getConstructor(Activity.class, PurchaseListener.class);
            _wrapper = (IAPWrapper) constructor.newInstance(_activity, _listener);
        } catch (Exception e) {
            // Any reflection failure is only printed and leaves _wrapper null. That includes a
            // class that is not an IAPWrapper, which fails the cast.
            e.printStackTrace();
        }
    }

    /**
     * Initialises the wrapper when it serves this platform. A known platform without a wrapper in
     * this build is reported as InitedFail.
     */
    public void initPlatformIAPWrapper(PlatformEnum platform, String[] params) {
        // The enums are compared by identity, so init runs only for the platform the wrapper set
        // in _platform. The wrapper then reports its own state through initComplete.
        if (_wrapper != null && _wrapper._platform == platform) {
            _wrapper.init(params);
        } else if (platform != null) {
            Log.w(TAG, "no purchase wrapper for " + platform.getPlatform());
            _listener.initComplete(platform, PurchaseInitState.InitedFail);
        }
    }

    /**
     * productList: JSON array of {"productId","name","price","currency"}.
     */
    public void initIAPs(String productList) {
        if (_wrapper != null) {
            // Without a wrapper, updateProducts is never called back.
            _wrapper.initIAPs(productList);
        }
    }

    /**
     * json: {"channel","productId","productName","price","orderId","serverId","currency",
     * "payload","userId","level"}; missing fields are empty.
     */
    public void purchase(String json) {
        if (_wrapper == null) {
            return;
        }
        try {
            // Parsing comes before any assignment. Text that is not a JSON object therefore leaves
            // the previous order's fields in place and starts no purchase; the error is only
            // printed.
            JSONObject obj = new JSONObject(json);
            // The fields are stored on the wrapper before purchase runs so it can read them later.
            // optString gives "" for a missing key.
            _wrapper._payload = obj.optString("payload");
            _wrapper._userId = obj.optString("userId");
            _wrapper._level = obj.optString("level");
            _wrapper._productId = obj.optString("productId");
            _wrapper._orderId = obj.optString("orderId");
            _wrapper.purchase(_wrapper._productId, obj.optString("productName"), obj.optString("price"),
                    _wrapper._orderId, obj.optString("serverId"), obj.optString("currency"));
        } catch (Exception e) {
            // Exceptions thrown inside the wrapper's purchase are also caught here. This catch
            // sends nothing to the listener.
            e.printStackTrace();
        }
    }

    public void finish(String info) {
        if (_wrapper != null) {
            _wrapper.finish(info);
        }
    }

    public void restore() {
        if (_wrapper != null) {
            _wrapper.restore();
        }
    }

    public boolean exitGame() {
        // Without a wrapper this is false, meaning no platform exit dialog was shown.
        return _wrapper != null && _wrapper.exitGame();
    }

    public void checkCertification(String jsonData) {
        if (_wrapper != null) {
            // The text is passed unchanged into the wrapper's userId parameter.
            _wrapper.checkCertification(jsonData);
        }
    }

    public void getCertificationInfo(String jsonData) {
        if (_wrapper != null) {
            _wrapper.getCertificationInfo(jsonData);
        }
    }

    public void submitPlayerEvent(String jsonData) {
        if (_wrapper != null) {
            _wrapper.submitPlayerEvent(jsonData);
        }
    }

    public void onDelegate(Intent intent, Activity activity) {
        if (_wrapper != null) {
            _wrapper.onDelegate(intent, activity);
        }
    }

    /**
     * Whether China Mobile's MM billing SDK is in this build.
     */
    public boolean getHasMM() {
        // Only a class-presence check. It is independent of which wrapper was created.
        return Utils.hasClass("mm.purchasesdk.Purchase");
    }

    /**
     * Whether the Migu game billing SDK is in this build.
     */
    public boolean getHasMigu() {
        return Utils.hasClass("cn.cmgame.billing.api.GameInterface");
    }

    /**
     * Each lifecycle forward below calls the wrapper method of the same name. IAPWrapper's
     * defaults are empty, so only a platform that overrides one reacts.
     */
    public void onCreate() {
        if (_wrapper != null) {
            _wrapper.onCreate();
        }
    }

    public void onStart() {
        if (_wrapper != null) {
            _wrapper.onStart();
        }
    }

    public void onResume() {
        if (_wrapper != null) {
            _wrapper.onResume();
        }
    }

    public void onPause() {
        if (_wrapper != null) {
            _wrapper.onPause();
        }
    }

    public void onStop() {
        if (_wrapper != null) {
            _wrapper.onStop();
        }
    }

    public void onRestart() {
        if (_wrapper != null) {
            _wrapper.onRestart();
        }
    }

    public void onDestroy() {
        if (_wrapper != null) {
            _wrapper.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_wrapper != null) {
            _wrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (_wrapper != null) {
            _wrapper.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (_wrapper != null) {
            _wrapper.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (_wrapper != null) {
            _wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
