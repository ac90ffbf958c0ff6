package com.pelverio.goCatch.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelverio.goCatch.maps.RouteOverlay;

/**
 * A fare estimate as RateCardParser reads it from the server. estimatedFare is the display amount
 * (null when the server sent none). The route is drawn on the map only; it is not written to a
 * parcel.
 */
public class FareEstimate implements Parcelable {

    public int rateCardId;
    public String range;
    public long rawAmount;
    public String estimatedFare;
    public String breakdownHtml;
    public RouteOverlay route;

    public FareEstimate() {
    }

    /**
     * Read order must match writeToParcel: rateCardId, range, rawAmount, estimatedFare,
     * breakdownHtml.
     */
    protected FareEstimate(Parcel in) {
        rateCardId = in.readInt();
        range = in.readString();
        rawAmount = in.readLong();
        estimatedFare = in.readString();
        breakdownHtml = in.readString();
    }

    public static final Creator<FareEstimate> CREATOR = new Creator<FareEstimate>() {
        @Override
        public FareEstimate createFromParcel(Parcel in) {
            return new FareEstimate(in);
        }

        @Override
        public FareEstimate[] newArray(int size) {
            return new FareEstimate[size];
        }
    };

    public void setRateCardId(int rateCardId) {
        this.rateCardId = rateCardId;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setRawAmount(long rawAmount) {
        this.rawAmount = rawAmount;
    }

    public void setAmount(String amount) {
        this.estimatedFare = amount;
    }

    public void setBreakdownHtml(String breakdownHtml) {
        this.breakdownHtml = breakdownHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rateCardId);
        dest.writeString(range);
        dest.writeLong(rawAmount);
        dest.writeString(estimatedFare);
        dest.writeString(breakdownHtml);
    }
}
