// Stand-in for the HERE SDK (not served): a place's address from the shipped place list.
package com.here.android.mpa.search;

public class Address {

    private final String houseNumber;
    private final String street;
    private final String district;
    private final String postalCode;
    private final String state;
    private final String stateCode;
    private final String countryName;

    Address(String houseNumber, String street, String district, String postalCode, String state,
            String stateCode, String countryName) {
        this.houseNumber = houseNumber;
        this.street = street;
        this.district = district;
        this.postalCode = postalCode;
        this.state = state;
        this.stateCode = stateCode;
        this.countryName = countryName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getDistrict() {
        return district;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getCountryName() {
        return countryName;
    }

    /** One line: "483 George Street, Sydney NSW 2000". */
    public String getText() {
        // Built from the stored fields; an empty house number leaves just the street, and a null
        // one throws.
        String streetLine = houseNumber.isEmpty() ? street : houseNumber + " " + street;
        return streetLine + ", " + district + " " + stateCode + " " + postalCode;
    }
}
