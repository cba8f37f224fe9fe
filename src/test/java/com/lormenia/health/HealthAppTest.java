/*
 * Robolectric tests that start the app from its launcher intent, call LocationPlugin actions
 * through the web view's plugin manager and read the replies from the native-to-JS message queue.
 * Before each test, launch() grants fine location, builds HelloWorld, runs the main looper, finds
 * the web view and reaches its bridge's queue by reflection; finish() tears the activity down
 * afterwards. GPS fixes are simulated on the shadow LocationManager, and the LocationClient stub
 * turns them into BDLocations. Each test issues an action with exec, may deliver a fix with fix,
 * then polls for the reply with next.
 */
package com.lormenia.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.lormenia.health.wxapi.WXEntryActivity;
import com.lormenia.health.yxapi.YXEntryActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.plugin.location.LocationApplication;
import org.apache.cordova.plugin.location.LocationPlugin;
import org.apache.cordova.plugin.map.MapActivity;
import org.apache.cordova.plugin.map.MapLocationActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/** Launches the app as Android does and drives LocationPlugin as cordova.js does. */
@RunWith(RobolectricTestRunner.class)
public class HealthAppTest {
    private Application app;
    private Intent launch;
    private ActivityController<HelloWorld> controller;
    private CordovaWebView webView;
    private NativeToJsMessageQueue queue;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the location code run during the tests already
        // has the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, as a real launch does.
        controller = Robolectric.buildActivity(HelloWorld.class, launch).setup();
        // Runs the main-looper tasks queued during startup before the web view is looked up.
        idle();
        webView = (CordovaWebView) HelloWorld.hello.findViewById(100);
        // The bridge field is read by reflection to reach the queue where plugin replies wait.
        queue = ((CordovaBridge) field(webView, CordovaWebView.class, "bridge")).getMessageQueue();
        // Mode 0 leaves replies in the queue until popAndEncode takes them, which is the polling
        // path next() relies on.
        queue.setBridgeMode(0);
    }

    /** Ends the activity as Android does, which lets the next launch show its splash again. */
    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsSplashAndLoadsStartPage() {
        // Robolectric builds the application class that the manifest names, so this checks that
        // the manifest names LocationApplication.
        assertTrue(app instanceof LocationApplication);
        assertEquals(HelloWorld.class.getName(), launch.getComponent().getClassName());
        HelloWorld started = HelloWorld.hello;
        assertSame(controller.get(), started);
        // The splash is checked as the latest dialog shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric's configurationChange recreates the activity unless the manifest declares
        // the change handled, and the next line expects hello to still be the first instance after
        // a rotation.
        controller.configurationChange(landscape);
        assertSame(started, HelloWorld.hello);
    }

    @Test
    public void rangeSumsSegmentsInMetres() throws Exception {
        exec("range", "[\"0,0|1,0|2,0\"]");
        // Cordova encodes a reply as S or F, 1 or 0 for keepCallback, the status (1 is OK), the
        // callback id and then the message, where s marks a string. Here "|" separates "lat,lng"
        // points, and each step of one degree of latitude adds about 111319.49 m, so the two steps
        // give 222638.9816.
        assertTrue(next(0).contains("S01 range s222638.9816"));
        exec("range", "[\"30.5,120.25\"]");
        assertTrue(next(0).contains("S01 range s0.0"));
    }

    @Test
    public void getSendsFixesUntilRange() throws Exception {
        exec("get", "[]");
        fix(31.25, 121.5);
        assertTrue(next(5000).contains("S11 get s31.25,121.5"));
        // A getMapLocation call in between must not stop the kept get callback, which S11
        // (keepCallback 1) marks.
        exec("getMapLocation", "[31.25,121.5]");
        assertTrue(next(6000).contains("S11 get s31.25,121.5"));
        exec("range", "[\"31.25,121.5\"]");
        next(0);
        // range also ends the get updates: once range's own reply is popped, nothing more arrives
        // within six seconds.
        assertNull(next(6000));
    }

    @Test
    public void scanSendsAPointOnceAFixExists() throws Exception {
        exec("scan", "[]");
        // Without a fix, scan queues nothing yet.
        assertNull(next(0));
        fix(39.9, 116.4);
        assertTrue(next(5000).contains("S11 scan s39.9,116.4"));
        Thread first = (Thread) field(webView.pluginManager.getPlugin("LocationPlugin"), LocationPlugin.class, "scanThread");
        exec("scan", "[]");
        assertTrue(next(5000).contains("S11 scan s39.9,116.4"));
        // A second scan must end the first scan's thread, which the test reads by reflection
        // beforehand.
        first.join(1000);
        assertTrue(!first.isAlive());
    }

    @Test
    public void baidumapAnswersTheConfirmedFixOrError() throws Exception {
        ShadowActivity hello = shadowOf(HelloWorld.hello);
        exec("baidumap", "[]");
        // The shadow only records the started intent, so the test builds MapActivity from that
        // intent itself.
        Intent request = hello.getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), request.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
        Object client = field(map, MapActivity.class, "mLocationClient");
        // The stub client's Geocoder is given one address, which becomes getAddrStr for the next
        // fix.
        Geocoder geocoder = (Geocoder) field(client, client.getClass(), "geocoder");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "Nanjing Road");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        map.findViewById(R.id.map_confirm).performClick();
        // Confirming before any fix leaves the screen open.
        assertTrue(!map.isFinishing());
        fix(31.25, 121.5);
        map.findViewById(R.id.map_confirm).performClick();
        // The result is delivered to HelloWorld by hand, and the plugin's reply shows that it
        // arrived.
        hello.receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(next(0).contains("S01 baidumap {\"location\":\"31.25,121.5\",\"adress\":\"Nanjing Road\"}"));

        exec("baidumap", "[]");
        request = hello.getNextStartedActivityForResult().intent;
        map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
        // Going back leaves no result intent, so the plugin answers with a failure: F, status 9
        // (ERROR) and the number 0.
        map.onBackPressed();
        hello.receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(next(0).contains("F09 baidumap n0"));
    }

    @Test
    public void getMapLocationShowsThePoint() throws Exception {
        exec("getMapLocation", "[31.25,121.5]");
        Intent started = shadowOf(HelloWorld.hello).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MapLocationActivity.class, started).setup().get();
        // MapLocationActivity's content is a bare TextView, so it is the first child of
        // android.R.id.content.
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("31.25,121.5", text.getText().toString());
    }

    @Test
    public void callbackActivitiesOpenFromTheirIntents() {
        assertTrue(open(WXEntryActivity.class).isFinishing());
        assertTrue(open(YXEntryActivity.class).isFinishing());
        // Unlike the two callback activities, this one stays open.
        assertTrue(!open(tttActivity.class).isFinishing());
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent(app, type);
        // A non-null match shows that the manifest declares the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void exec(String action, String args) {
        // The action name doubles as the callback id, which is why replies read "range", "get" or
        // "scan".
        webView.pluginManager.exec("LocationPlugin", action, action, args);
    }

    /** Delivers a GPS fix once the location client has asked for updates. */
    private void fix(double latitude, double longitude) {
        // Idling first lets LocationClient.start(), which is posted to the main looper, register
        // for GPS updates; without this the simulated location would reach no listener.
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the main looper again so the simulated fix is dispatched to the client and on to
        // its listeners.
        idle();
    }

    /** The messages queued for the page, waiting up to timeoutMillis for the first. */
    private String next(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A timeout of 0 means this single pop; a null result means nothing is queued.
        String messages = queue.popAndEncode(false);
        while (messages == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // Each 100 ms wait also runs posted main-looper work, so replies that depend on it can
            // be queued before the next pop.
            idle();
            messages = queue.popAndEncode(false);
        }
        return messages;
    }

    private static void idle() {
        // Runs every task currently due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields that type itself declares, so callers pass the
        // declaring class, as CordovaWebView for "bridge".
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
