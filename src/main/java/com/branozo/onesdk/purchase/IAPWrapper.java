package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.branozo.onesdk.PlatformEnum;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the platform purchase wrappers. PurchaseController fills the order fields before each
 * purchase; a platform overrides what its SDK does and keeps the defaults for the rest.
 */
public abstract class IAPWrapper {
    private static final String TAG = "IAPWrapper";

    protected Activity _activity;
    protected PurchaseListener _listener;
    protected PlatformEnum _platform;
    protected PurchaseInitState _initState = PurchaseInitState.NotInited;
    protected String _payload = "";
    protected String _userId = "";
    protected String _level = "";
    protected String _productId = "";
    protected String _orderId = "";

    public IAPWrapper(Activity activity, PurchaseListener listener) {
        _activity = activity;
        _listener = listener;
    }

    /**
     * Sets _initState and reports it through initComplete.
     */
    protected abstract void init(String... args);

    /**
     * The game's product list, a JSON array of {productId, name, price, currency}, is reported back
     * in that form; this platform has no store to ask for other prices.
     */
    protected void initIAPs(String productList) {
        try {
            JSONArray list = new JSONArray(productList);
            JSONArray products = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                JSONObject product = new JSONObject();
                product.put("productId", item.optString("productId"));
                product.put("name", item.optString("name"));
                product.put("price", item.optString("price"));
                product.put("currency", item.optString("currency"));
                products.put(product);
            }
            _listener.updateProducts(products.toString());
        } catch (Exception e) {
            Log.e(TAG, "initIAPs: " + e.getMessage());
        }
    }

    protected abstract void purchase(String productId, String productName, String productPrice, String orderId, String serverId, String currency);

    // Platforms whose store needs no consume or restore step keep these.
    protected void finish(String info) {
        Log.i(TAG, "finish: " + info);
    }

    protected void restore() {
        Log.i(TAG, "restore");
    }

    /**
     * True when the platform shows its own exit dialog and quits the app itself.
     */
    protected abstract boolean exitGame();

    protected abstract void checkCertification(String userId);

    protected abstract void getCertificationInfo(String userId);

    protected void submitPlayerEvent(String jsonData) {
    }

    protected void onDelegate(Intent intent, Activity activity) {
    }

    protected void onCreate() {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onRestart() {
    }

    protected void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * A result of this platform with an empty code and reason.
     */
    protected PurchaseResult getPurchaseResult(PurchaseState state, String productId, String orderId) {
        return new PurchaseResult(_platform, state, productId, orderId);
    }

    /**
     * {"type":type,"result":result,"age":age,"msg":msg}
     */
    public static String getCertificationResultString(String type, int result, int age, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("result", result);
            json.put("age", age);
            json.put("msg", msg);
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "getCertificationResultString: " + e.getMessage());
            return "{}";
        }
    }
}
