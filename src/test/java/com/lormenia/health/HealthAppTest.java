package com.lormenia.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.plugin.location.LocationApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(HelloWorld.class, launch).setup();
        idle();
        webView = (CordovaWebView) HelloWorld.hello.findViewById(100);
        queue = ((CordovaBridge) field(webView, CordovaWebView.class, "bridge")).getMessageQueue();
        queue.setBridgeMode(0);
    }

    /** Ends the activity as Android does, which lets the next launch show its splash again. */
    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsSplashAndLoadsStartPage() {
        assertTrue(app instanceof LocationApplication);
        assertEquals(HelloWorld.class.getName(), launch.getComponent().getClassName());
        assertSame(controller.get(), HelloWorld.hello);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame(controller.get(), HelloWorld.hello);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
