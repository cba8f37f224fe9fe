// Stand-in for Baidu's location SDK: one fix, as the device's GPS gave it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The fix's address from Android's Geocoder, or null when none was wanted or found. */
    public String getAddrStr() {
        return addrStr;
    }
}
