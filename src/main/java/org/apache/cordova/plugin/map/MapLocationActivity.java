package org.apache.cordova.plugin.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The "getMapLocation" action's screen: shows the point given by the extras "lat" and "lon". */
public class MapLocationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getDoubleExtra("lat", 0) + "," + getIntent().getDoubleExtra("lon", 0));
        setContentView(text);
    }
}
