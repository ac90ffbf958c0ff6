// Stand-in for the HERE SDK (not served): the small place list shipped in stubs/resources
// (places.txt beside this package) that search, suggestions and reverse geocoding work over.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlaceList {

    private static List<Place> places;

    static synchronized List<Place> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        try (InputStream in = PlaceList.class.getResourceAsStream("places.txt")) {
            if (in == null) {
                return list;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                Address address = new Address(f[3], f[4], f[5], f[6], f[7], f[8], f[9]);
                GeoCoordinate coordinate = new GeoCoordinate(Double.parseDouble(f[10]), Double.parseDouble(f[11]));
                list.add(new Place(f[0], f[1], new Category(f[2]), new Location(coordinate, address)));
            }
        } catch (IOException e) {
            // an unreadable list is an empty one
        }
        return list;
    }
}
