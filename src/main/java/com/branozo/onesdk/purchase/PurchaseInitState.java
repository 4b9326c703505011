/*
 * Initialisation states of a purchase wrapper, reported through initComplete.
 */
package com.branozo.onesdk.purchase;

/**
 * A new IAPWrapper starts in NotInited.
 */
public enum PurchaseInitState {
    NotInited,
    InitedSuccess,
    InitedFail
}
