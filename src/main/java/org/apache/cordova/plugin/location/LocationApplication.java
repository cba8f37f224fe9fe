/*
 * Creates one LocationClient for the whole app when the process starts and registers a listener
 * that overwrites result with each fix; the client is neither configured nor started here, so
 * fixes arrive only once other code calls start.
 */
package org.apache.cordova.plugin.location;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class LocationApplication extends Application {
    public LocationClient mLocationClient;
    // The latest fix as "latitude,longitude", the form LocationPlugin sends and "range" reads back.
    public volatile String result;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                result = location.getLatitude() + "," + location.getLongitude();
            }
        });
    }
}
