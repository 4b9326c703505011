package com.branozo.onesdk.purchase;

/**
 * The state of a purchase. The texts are the status values of IAPDbHelper.PayResultEnum.
 */
public enum PurchaseState {
    Success("success"),
    Fail("fail"),
    Cancel("cancel"),
    Purchasing("purchasing");

    private final String state;

    PurchaseState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
