/*
 * Holds the name of the custom Baidu location permission as a constant.
 */
package com.lormenia.health;

public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
