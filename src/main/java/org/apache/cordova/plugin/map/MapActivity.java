/*
 * Shows the device's position with its address and, when the user confirms, hands the latest one
 * back as the activity result. onCreate sets up a LocationClient for bd09ll coordinates with
 * addresses, registers a listener and starts the client last. Each fix the listener gets replaces
 * the stored location and rewrites the text. The confirm button packs the stored fix into the
 * result and finishes, but does nothing until a fix exists; onDestroy stops the client.
 */
package org.apache.cordova.plugin.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lormenia.health.R;

/**
 * The "baidumap" action's screen: shows the current fix and, on confirm, returns it to
 * LocationPlugin as the extras "location" ("lat,lng") and "adress".
 */
public class MapActivity extends Activity {
    private LocationClient mLocationClient;
    /**
     * Stays null until the first fix, and both the confirm handler and point() depend on it being
     * set.
     */
    private BDLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        final TextView text = (TextView) findViewById(R.id.map_location);
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // With this set, each fix carries the address that the text and the "adress" extra show.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation fix) {
                location = fix;
                text.setText(fix.getAddrStr() + "\n" + point());
            }
        });
        findViewById(R.id.map_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any fix there is nothing to return, so the press is ignored and the
                // screen stays open.
                if (location == null) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("location", point())
                        .putExtra("adress", location.getAddrStr()));
                finish();
            }
        });
        // Fixes can flow only after this call, by which point the listener is already registered.
        mLocationClient.start();
    }

    /**
     * Formats the stored fix: latitude 31.25 and longitude 121.5 give "31.25,121.5"; it is only
     * called once location is non-null.
     */
    private String point() {
        return location.getLatitude() + "," + location.getLongitude();
    }

    @Override
    protected void onDestroy() {
        // Stops updates before the activity is torn down, so the client stops reporting to this
        // screen.
        mLocationClient.stop();
        super.onDestroy();
    }
}
