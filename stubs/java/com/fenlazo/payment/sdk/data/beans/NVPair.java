package com.fenlazo.payment.sdk.data.beans;

/**
 * Stand-in for the card encryption SDK's name/value pair (the SDK is a billing service and is
 * not served): one named value to encrypt, or one encrypted value in a response.
 */
public class NVPair {

    private String name;
    private String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
