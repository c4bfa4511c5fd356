package fr.prilavia.android.gas_trackr;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the geocoding service for every Geocoder the app creates (Robolectric's own shadow answers
 * only the instance a test configured): the addresses placed at the asked coordinates.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderService {

    static final List<Address> places = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : places) {
            if (Math.abs(address.getLatitude() - latitude) < 1e-6 && Math.abs(address.getLongitude() - longitude) < 1e-6 && found.size() < maxResults) {
                found.add(address);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
