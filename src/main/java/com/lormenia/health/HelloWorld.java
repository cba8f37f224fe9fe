/*
 * Starts the Cordova web app: each created activity stores itself statically, initialises Cordova,
 * then loads the configured start page behind a splash image.
 */
package com.lormenia.health;

import android.content.res.Configuration;
import android.os.Bundle;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class HelloWorld extends CordovaActivity {
	public static HelloWorld hello;
	String device_token = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Overwritten on every onCreate, so it holds the most recently created activity.
		hello = this;

		super.init();

		// Show the splash screen for up to 3 seconds while the start page loads
		super.setIntegerProperty("splashscreen", R.drawable.splash);
		super.loadUrl(Config.getStartUrl(),3000);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	
}
