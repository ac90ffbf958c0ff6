/*
 * Maps a vehicle class and selection state to a pin type, and a pin type to a drawable for map
 * markers. getPinType chooses the type and getPinResource chooses the drawable; in every plain and
 * highlighted pair, both types share one drawable. getInstance lazily creates one instance that
 * holds the AppUtils context and a BitmapDescriptor map keyed by pin type, which starts empty.
 */
package com.pelverio.goCatch;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.HashMap;

/**
 * A cache for the pin icons that will be used on the map
 */
public class PinIconCache {

    /**
     * The instance is created on the first getInstance call.
     */
    private static PinIconCache instance = null;
    private Context context;
    private HashMap<PinType, BitmapDescriptor> bitmapCache;

    public enum PinType {
        passenger,
        taxi,
        taxiHighlight,
        maxi,
        maxiHighlight,
        goCar,
        goCarHighlight,
        premiumRideshare,
        premiumRideshareHighlight,
        pickupHighlight,
        destinationHighlight,
    }

    /**
     * For example, taxi and taxiHighlight both return taxi_pin, while pickupHighlight and
     * destinationHighlight share ic_red_pin. Every constant has its own case, so the default
     * branch is reached only if a constant is added.
     */
    public int getPinResource(PinType pin_type) {
        switch (pin_type) {
            case taxi:
                return R.drawable.taxi_pin;
            case taxiHighlight:
                return R.drawable.taxi_pin;
            case maxi:
                return R.drawable.maxi_pin;
            case maxiHighlight:
                return R.drawable.maxi_pin;
            case goCar:
                return R.drawable.gocar_pin;
            case goCarHighlight:
                return R.drawable.gocar_pin;
            case premiumRideshare:
                return R.drawable.premium_rideshare_pin;
            case premiumRideshareHighlight:
                return R.drawable.premium_rideshare_pin;
            case pickupHighlight:
                return R.drawable.ic_red_pin;
            case destinationHighlight:
                return R.drawable.ic_red_pin;
            case passenger:
                return R.drawable.passenger_pin;
            default:
                return R.drawable.passenger_pin;
        }
    }

    public static PinType getPinType(com.pelverio.goCatch.data.ApiClient.VehicleClass vClass,
                                                      boolean isSelected) {
        // NOT_SPECIFIED is drawn like GOCAR, and PREMIUM_TAXI always gets the plain taxi pin, even
        // when selected. A null vClass makes the switch throw NullPointerException.
        switch (vClass) {
            case STANDARD:
                return isSelected ? PinType.taxiHighlight : PinType.taxi;
            case MAXI:
                return isSelected ? PinType.maxiHighlight : PinType.maxi;
            case NOT_SPECIFIED:
            case GOCAR:
                return isSelected ? PinType.goCarHighlight : PinType.goCar;
            case PREMIUM_GOCAR:
                return isSelected ? PinType.premiumRideshareHighlight : PinType.premiumRideshare;
            case PREMIUM_TAXI:
                return PinType.taxi;
        }
        // A vehicle class with no case above returns null.
        return null;
    }


    public static PinIconCache getInstance() {
        if (instance == null) {
            instance = new PinIconCache(AppUtils.getContext());
        }
        return instance;
    }

    private PinIconCache(Context context) {
        this.context = context;
        // The constructor registers itself as the singleton, and the assert checks that no earlier
        // instance exists.
        assert (PinIconCache.instance == null);
        PinIconCache.instance = this;
        this.bitmapCache = new HashMap<PinType, BitmapDescriptor>();
    }
}
