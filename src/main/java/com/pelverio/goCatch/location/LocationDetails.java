/*
 * Plain holder for a place's name, description and place id.
 */
package com.pelverio.goCatch.location;

public class LocationDetails {
    public String name;
    public String description;
    public String placeId;
}
