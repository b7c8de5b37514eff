// Stand-in for the Baidu location SDK: a location fix, made from an android.location.Location
// (see LocationClient). Only the getters V3FMHelper.setHeartbeat calls. There is no reverse
// geocoding: longitude and latitude come from the fix, the address fields are null and the
// point-of-interest list is empty.
package com.baidu.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return Collections.emptyList();
    }
}
