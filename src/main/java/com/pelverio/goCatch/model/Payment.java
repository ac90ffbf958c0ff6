/*
 * Holds a payment's timestamp and amount, both -1 until set, and a payment method, with setters
 * that return this for chaining. It is passed between components as a Parcelable. writeToParcel
 * writes timestamp then amount, and the Parcel constructor reads them back in that order, so the
 * two must change together. The payment method is not written, so an instance rebuilt from a
 * parcel has it null.
 */
package com.pelverio.goCatch.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelverio.goCatch.types.RankBadge;

public class Payment implements Parcelable {

    /**
     * createFromParcel and newArray delegate to the helper methods, which build instances through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Payment> CREATOR = new Creator<Payment>() {

        @Override
        public Payment createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return newArrayOf(size);
        }

        public Payment parseParcel(Parcel in) {
            return new Payment(in);
        }

        public Payment[] newArrayOf(int size) {
            return new Payment[size];
        }
    };
    private long timestamp = -1;
    private double amount = -1;
    private RankBadge paymentMethod;

    public Payment() {
    }


    protected Payment(Parcel in) {
        timestamp = in.readLong();
        amount = in.readDouble();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Payment setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public Payment setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public Payment setPaymentMethod(RankBadge method){
        this.paymentMethod = method;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeDouble(amount);
    }
}
