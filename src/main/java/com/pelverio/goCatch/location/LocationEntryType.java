/*
 * Place types matched by constant name. getEnum compares case-insensitively and falls back to
 * unknown for null or unmatched strings.
 */
package com.pelverio.goCatch.location;

public enum LocationEntryType {

    unknown,
    locality,
    establishment,
    colloquial_area,
    route,
    train_station,
    transit_station,
    airport,
    natural_feature;

    public String getValue() {
        return toString();
    }

    public static LocationEntryType getEnum(String entryType) {

        for (LocationEntryType value : values()) {
            if (value.getValue().equalsIgnoreCase(entryType)) {
                return value;
            }
        }

        return unknown;
    }


}
