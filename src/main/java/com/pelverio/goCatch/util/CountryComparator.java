package com.pelverio.goCatch.util;

import java.util.Comparator;
import java.util.Locale;

/**
 * Raw Comparator, so any non-String argument throws ClassCastException. Orders ISO country codes
 * by their display name in the default locale, ignoring case.
 */
public class CountryComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareCountries((String)o1, (String)o2);
    }

    public int compareCountries(String countryCode1, String countryCode2) {
        // get the country name that corresponds to the code
        Locale obj1 = new Locale("", countryCode1);
        String countryName1 = obj1.getDisplayCountry();

        // get the other country name that corresponds to the code
        Locale obj2 = new Locale("", countryCode2);
        String countryName2 = obj2.getDisplayCountry();

        // compare two country names
        return countryName1.compareToIgnoreCase(countryName2);
    }
}
