/*
 * Exposes Baidu location and map features to a Cordova web page through one execute dispatcher
 * keyed on the action string. Map actions launch activities, and a map opened by "baidumap"
 * answers through onActivityResult using the callback id saved in mapCallBack. The "scan" and
 * "get" actions start the shared location client once, then run background threads that poll the
 * result held by LocationApplication and resend it on a kept-open callback. Both threads share
 * lastResult and repeatCount and restart the client when a reading stops changing. "range" stops
 * the get loop and sums great-circle distances between the posted points with gps2m.
 */
package org.apache.cordova.plugin.location;

import android.app.Activity;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.plugin.map.MapActivity;
import org.apache.cordova.plugin.map.MapLocationActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPlugin extends CordovaPlugin {
    /**
     * Request code passed when "baidumap" starts the map activity; onActivityResult answers by
     * result code alone and does not read it.
     */
    private final int LOCATION = 0x0;//地图API标记
    /**
     * Null until the first "scan" or "get". It is then taken from the application object,
     * configured by InitLocation and started, and the same steps run again when a stalled reading
     * forces a restart.
     */
    private LocationClient mLocationClient = null;//百度定位SDK location
    private MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
    /**
     * Coordinate type handed to the client in InitLocation.
     */
    private String coorType = "bd09ll";
    /**
     * Callback id of the latest "baidumap" call; a second call before the map returns overwrites
     * it, so only the newest caller receives the result.
     */
    private String mapCallBack;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        // Each polling thread below reports to the callback of the call that started it.
        final String id = callbackContext.getCallbackId();
        //打开地图
        if ("baidumap".equals(action)) {
            Intent i = new Intent(cordova.getActivity(),
                    MapActivity.class);
            cordova.startActivityForResult(this, i, LOCATION);
            mapCallBack = callbackContext.getCallbackId();
            PluginResult result = new PluginResult(
                    PluginResult.Status.NO_RESULT);
            // Keeping the callback open lets onActivityResult answer it later through a
            // CallbackContext rebuilt from mapCallBack.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        //gps保存点
        else if ("scan".equals(action)) {
            // The client is fetched and started only once per plugin instance; later scans reuse
            // it.
            if (mLocationClient == null) {
                mLocationClient = ((LocationApplication) cordova.getActivity().getApplication()).mLocationClient;
                this.InitLocation();
                mLocationClient.start();
            }
            // A new scan replaces the running one: scanThread stops naming its thread before that
            // thread is woken, so its loop ends.
            Thread running = scanThread;
            scanThread = null;
            if (running != null) {
                running.interrupt();
            }
            // The field is assigned here, before start is called at the end of this branch, so the
            // new thread finds itself in scanThread and enters its loop.
            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Until a later scan replaces this thread, it sends a point every three minutes
                    // once a result exists, and checks again every three seconds until then.
                    while (scanThread == Thread.currentThread()) {
                        if (((LocationApplication) cordova.getActivity().getApplication()).result != null) {
                            // lastResult and repeatCount are fields shared by the "scan" and "get"
                            // threads, which take turns on them. The counter starts at 0 when a new
                            // result appears and rises on each identical reading; the third repeat
                            // (repeatCount = 3) restarts the client and starts the count again.
                            synchronized (LocationPlugin.this) {
                                if (lastResult.equals(((LocationApplication) cordova.getActivity().getApplication()).result)) {
                                    repeatCount++;
                                } else {
                                    repeatCount = 0;
                                    lastResult = ((LocationApplication) cordova.getActivity().getApplication()).result;
                                }
                                if (repeatCount > 2) {
                                    repeatCount = 0;
                                    mLocationClient.stop();
                                    mLocationClient = ((LocationApplication) cordova.getActivity().getApplication()).mLocationClient;
                                    InitLocation();
                                    mLocationClient.start();
                                }
                            }
                            PluginResult result = new PluginResult(
                                    PluginResult.Status.OK,
                                    ((LocationApplication) cordova.getActivity().getApplication()).result);
                            result.setKeepCallback(true);
                            // A fresh CallbackContext built from the saved id reaches the same JS
                            // callback, which stays open because each result keeps it.
                            CallbackContext _callbackContext = new CallbackContext(
                                    id, webView);
                            _callbackContext.sendPluginResult(result);
                            try {
                                Thread.sleep(180000);//三分钟保存一次点
                            } catch (InterruptedException e) {
                                // An interrupt here comes from a newer scan, and the loop test
                                // then fails because scanThread no longer names this thread.
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            PluginResult result = new PluginResult(
                    PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            scanThread.start();

        }
        //GPS信息
        else if ("get".equals(action)) {
            // Cleared by "range", which ends this loop after its current sleep, as does a later get.
            getLocationLoop = true;
            if (mLocationClient == null) {
                mLocationClient = ((LocationApplication) cordova.getActivity().getApplication()).mLocationClient;
                this.InitLocation();
                mLocationClient.start();
            }
            // getThread is set before start so that the loop test holds for the new thread.
            getThread = new Thread(new Runnable() {
                @Override
                public void run() {
					/* 多线程运行 */
                    while (getLocationLoop && getThread == Thread.currentThread()) {
                        if (((LocationApplication) cordova.getActivity().getApplication()).result != null) {
                            synchronized (LocationPlugin.this) {
                                if (lastResult.equals(((LocationApplication) cordova.getActivity().getApplication()).result)) {
                                    repeatCount++;
                                } else {
                                    repeatCount = 0;
                                    lastResult = ((LocationApplication) cordova.getActivity().getApplication()).result;
                                }
                                if (repeatCount > 2) {
                                    repeatCount = 0;
                                    mLocationClient.stop();
                                    mLocationClient = ((LocationApplication) cordova.getActivity().getApplication()).mLocationClient;
                                    InitLocation();
                                    mLocationClient.start();
                                }
                            }
                            PluginResult result = new PluginResult(
                                    PluginResult.Status.OK,
                                    ((LocationApplication) cordova.getActivity().getApplication()).result);
                            result.setKeepCallback(true);
                            CallbackContext _callbackContext = new CallbackContext(
                                    id, webView);
                            _callbackContext.sendPluginResult(result);

                            try {
                                Thread.sleep(5000);//五秒获取一次
                            } catch (InterruptedException e) {
                                CallbackContext errorContext = new CallbackContext(
                                        id, webView);
                                errorContext.error("获取GPS信息失败！");

                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                CallbackContext _callbackContext = new CallbackContext(
                                        id, webView);
                                _callbackContext.error("获取GPS信息失败！");
                                e.printStackTrace();
                            }
                        }
                    }
                }

            });
            getThread.start();
            PluginResult result = new PluginResult(
                    PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        //计算轨迹长度
        else if ("range".equals(action)) {
            getLocationLoop = false;
            // Expects "lat,lng" pairs joined by "|", latitude first as gps2m takes it. Example:
            // "30.1,120.2|30.101,120.2" is one 0.001-degree latitude step of 111.3195 m, sent as
            // "111.3195".
            points = args.getString(0);
            String[] geos;
            geos = points.split("\\|");
            double range = 0;
            System.out.println(geos[0].split("\\,")[0]);
            // n points give n−1 segments, so a single point or an empty string skips the loop and
            // reports "0.0". A point without a comma makes index 1 throw, and non-numeric text
            // throws NumberFormatException; both leave execute.
            for (int i = 0; i < geos.length - 1; i++) {
                range += gps2m(
                        Double.parseDouble(geos[i].split("\\,")[0].trim()),
                        Double.parseDouble(geos[i].split("\\,")[1].trim()),
                        Double.parseDouble(geos[i + 1].split("\\,")[0].trim()),
                        Double.parseDouble(geos[i + 1].split("\\,")[1].trim()));
            }
            callbackContext.success(Double.toString(range));
        }
        //获取当前点位置
        if ("getMapLocation".equals(action)) {
            Intent i = new Intent(cordova.getActivity(),
                    MapLocationActivity.class);
            // Coordinates come from args 0 and 1 as the lat and lon extras. startActivity is used,
            // so no result comes back through onActivityResult.
            i.putExtra("lat", args.getDouble(0));
            i.putExtra("lon", args.getDouble(1));
            cordova.getActivity().startActivity(i);

        }
        return true;
    }

    /**
     * Applies GPS use, the coorType coordinate system and a 1000 ms scan span to mLocationClient.
     * Callers run it after taking the client and before start.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType(coorType);//设置返回定位结果坐标系
        option.setScanSpan(1000);//多久定位一次

        mLocationClient.setLocOption(option);
    }

    /**
     * Starts empty, so a first non-empty reading counts as new and sets repeatCount to 0.
     */
    String lastResult = "";
    int repeatCount = 0;
    /**
     * Holds the last point list given to "range".
     */
    private String points = "";
    /**
     * These three fields are volatile so the polling threads see writes made in execute without
     * locking.
     */
    private volatile boolean getLocationLoop = true;
    private volatile Thread scanThread;
    private volatile Thread getThread;

    //地图页面返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On success the intent's location and adress extras are copied into a JSON object; any
        // other result code reports error code 0 on the same callback.
        if (resultCode == Activity.RESULT_OK) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("location",
                        intent.getExtras().getString("location"));
                obj.put("adress", intent.getExtras().getString("adress"));

            } catch (JSONException e) {
                // A JSONException is only logged, and the object built so far is still sent.
                e.printStackTrace();
            }
            CallbackContext _callbackContext = new CallbackContext(mapCallBack, webView);
            _callbackContext.success(obj);
        } else {
            CallbackContext _callbackContext = new CallbackContext(mapCallBack, webView);
            _callbackContext.error(0);
        }

    }

    /**
     * Equatorial WGS84 radius in metres, so gps2m returns metres.
     */
    private final double EARTH_RADIUS = 6378137.0;

    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = Math.PI * lat_a / 180.0;
        double radLat2 = Math.PI * lat_b / 180.0;
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Haversine formula: s is the central angle built from the latitude difference a and the
        // longitude difference b, both in radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, tenths of a millimetre: 111.31949 m becomes 111.3195.
        s = Math.round(s * 10000) / 10000.0;
        return s;

    }
}
