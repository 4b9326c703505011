package com.branozo.onesdk.purchase;

import com.branozo.onesdk.PlatformEnum;

/**
 * What a purchase wrapper reports back to the game shell.
 */
public interface PurchaseListener {
    void initComplete(PlatformEnum platformEnum, PurchaseInitState result);

    /**
     * The product list, as a JSON array text of {productId, name, price, currency}.
     */
    void updateProducts(String data);

    void payComplete(PurchaseResult result);

    /**
     * {"type":"check"|"info","result":int,"age":int,"msg":text}
     */
    void certificationCallback(String jsonData);
}
