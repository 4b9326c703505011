/*
 * Holds one purchase outcome. The platform, product id and order id are fixed in the constructor,
 * while the state, code and reason can be changed later through setters. getJsonData builds the
 * JSON text from the fields, using the platform's channel and name and the state's text.
 */
package com.branozo.onesdk.purchase;

import android.util.Log;

import com.branozo.onesdk.PlatformEnum;

import org.json.JSONObject;

/**
 * The outcome of one purchase, sent to the game as the purchaseAction JSON.
 */
public class PurchaseResult {
    private static final String TAG = "PurchaseResult";

    private PlatformEnum platform;
    private PurchaseState state;
    private String code = "";
    private String reason = "";
    private String productId;
    private String orderId;
    /**
     * No setter assigns originalData, so getJsonData writes it as an empty string.
     */
    private String originalData = "";

    public PurchaseResult(PlatformEnum platform, PurchaseState state, String productId, String orderId) {
        this.platform = platform;
        this.state = state;
        this.productId = productId;
        this.orderId = orderId;
    }

    public PlatformEnum getPlatform() {
        return platform;
    }

    public PurchaseState getState() {
        return state;
    }

    public void setState(PurchaseState state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalData() {
        return originalData;
    }

    /**
     * {"channel":31,"platform":"xiaominet","state":"success|fail|cancel|purchasing","code":"",
     * "reason":"","orderId":"","productId":"","originalData":""}
     */
    public String getJsonData() {
        try {
            JSONObject json = new JSONObject();
            // A null platform or state throws here. The catch then makes the method return "{}".
            json.put("channel", platform.getChannel());
            json.put("platform", platform.getPlatform());
            json.put("state", state.getState());
            json.put("code", code);
            json.put("reason", reason);
            // org.json's put with a null value removes the key, so a null orderId or productId
            // leaves that key out of the text.
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("originalData", originalData);
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "getJsonData: " + e.getMessage());
            return "{}";
        }
    }
}
