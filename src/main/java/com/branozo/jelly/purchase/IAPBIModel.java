/*
 * Plain mutable holder for one purchase analytics record. It has a default constructor, a copy
 * constructor and a constructor that takes every field in declared order.
 */
package com.branozo.jelly.purchase;

/**
 * One a_iap analytics record of a purchase: the channel tag, the status text, the result code and
 * message, the order and product, and whether each of its three steps (start, purchasing, result)
 * has been sent.
 */
public class IAPBIModel {
    /**
     * Strings start empty and counters start at 0, so a default-built record returns no null until
     * a setter or the full constructor passes one.
     */
    private String _tag = "";
    private String _status = "";
    private int _code = 0;
    private String _message = "";
    private String _order = "";
    private String _product = "";
    private int _startSync = 0;
    private int _purchasingSync = 0;
    private int _resultSync = 0;

    public IAPBIModel() {
    }

    /**
     * Copies each field in turn. The strings are shared, which is harmless because a String cannot
     * change, so later setters on either record leave the other alone.
     */
    public IAPBIModel(IAPBIModel model) {
        this(model._tag, model._status, model._code, model._message, model._order, model._product,
                model._startSync, model._purchasingSync, model._resultSync);
    }

    /**
     * Takes values as given, null included. The argument order must match the field order, which
     * the copy constructor relies on.
     */
    public IAPBIModel(String tag, String status, int code, String message, String order, String product,
                      int startSync, int purchasingSync, int resultSync) {
        _tag = tag;
        _status = status;
        _code = code;
        _message = message;
        _order = order;
        _product = product;
        _startSync = startSync;
        _purchasingSync = purchasingSync;
        _resultSync = resultSync;
    }

    public String get_tag() {
        return _tag;
    }

    /**
     * No setter checks its value, so null or any int is stored exactly as passed.
     */
    public void set_tag(String tag) {
        _tag = tag;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String status) {
        _status = status;
    }

    public int get_code() {
        return _code;
    }

    public void set_code(int code) {
        _code = code;
    }

    public String get_message() {
        return _message;
    }

    public void set_message(String message) {
        _message = message;
    }

    public String get_order() {
        return _order;
    }

    public void set_order(String order) {
        _order = order;
    }

    public String get_product() {
        return _product;
    }

    public void set_product(String product) {
        _product = product;
    }

    public int get_startSync() {
        return _startSync;
    }

    public void set_startSync(int startSync) {
        _startSync = startSync;
    }

    public int get_purchasingSync() {
        return _purchasingSync;
    }

    public void set_purchasingSync(int purchasingSync) {
        _purchasingSync = purchasingSync;
    }

    public int get_resultSync() {
        return _resultSync;
    }

    public void set_resultSync(int resultSync) {
        _resultSync = resultSync;
    }
}
