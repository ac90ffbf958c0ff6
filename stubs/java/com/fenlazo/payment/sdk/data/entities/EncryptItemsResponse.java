package com.fenlazo.payment.sdk.data.entities;

import com.fenlazo.payment.sdk.data.beans.NVPair;

import java.util.List;

/**
 * Stand-in for the card encryption SDK's response: the encrypted values, in request order.
 */
public class EncryptItemsResponse {

    private List<NVPair> items;

    public EncryptItemsResponse(List<NVPair> items) {
        this.items = items;
    }

    public List<NVPair> getItems() {
        return items;
    }
}
