package com.fenlazo.payment.sdk.data.entities;

import com.fenlazo.payment.sdk.data.beans.NVPair;

import java.util.ArrayList;

/**
 * Stand-in for the card encryption SDK's request body: a method name and the values to encrypt.
 */
public class EncryptValuesRequest {

    private String method;
    private ArrayList<NVPair> items;

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setItems(ArrayList<NVPair> items) {
        this.items = items;
    }

    public ArrayList<NVPair> getItems() {
        return items;
    }
}
