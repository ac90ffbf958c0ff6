package com.pelverio.goCatch.voucher.model;

/**
 * A redeemed voucher: its code, the credit it gave and the balance after it, both in cents.
 */
public class Voucher {

    private final String code;
    private final int amount;
    private final int newBalance;

    public Voucher(String code, int amount, int newBalance) {
        this.code = code;
        this.amount = amount;
        this.newBalance = newBalance;
    }

    public String getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public int getNewBalance() {
        return newBalance;
    }
}
