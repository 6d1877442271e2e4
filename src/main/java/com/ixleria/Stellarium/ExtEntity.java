/*
 * Gson fills both fields from the extData JSON. There are no setters.
 */
package com.ixleria.Stellarium;

/**
 * The pay order's extData: the order number and the uid that paid.
 */
public class ExtEntity {

    private String orderSn;
    private String uid;

    public String getOrderSn() {
        return orderSn;
    }

    public String getUid() {
        return uid;
    }
}
