// Stand-in for Baidu's location SDK (the phone's GPS and Baidu's positioning servers): it asks
// Android's LocationManager for GPS fixes and Android's Geocoder for their addresses.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Asks for GPS fixes every scan span; callers may be on any thread. */
    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With scan span left at 0, as LocationApplication leaves it, this stub asks for
                // GPS updates as often as they come, whereas Baidu's client treats a span under
                // 1000 ms as a request for a single fix.
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        option.scanSpan, 0, LocationClient.this, Looper.getMainLooper());
            }
        });
    }

    public void stop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                locationManager().removeUpdates(LocationClient.this);
            }
        });
    }

    @Override
    public void onLocationChanged(Location fix) {
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
                option.needAddress ? address(fix) : null);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private String address(Location fix) {
        try {
            List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
