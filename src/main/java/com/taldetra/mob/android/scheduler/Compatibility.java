package com.taldetra.mob.android.scheduler;

import android.graphics.BitmapFactory;
import android.webkit.WebSettings;

import java.lang.reflect.Field;

/**
 * Class in charge of taking account of differences between platform SDK versions
 * 
 */
public abstract class Compatibility {

	private static Compatibility instance;
	private static int sdkInt = 0;

	/**
	 * Get the current platform version int by reflecting its typical fields.
	 * @return	An int representing the platform version, 3 if it cannot be read.
	 */
	public static int getPlatformVersion() {
		int version = 3;
		try {
			// SDK_INT is read by reflection, with the older string SDK field as the fallback; if
			// both fail the result is 3.
			Field field = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
			// The argument is ignored for a static field.
			version = field.getInt(field);
		} catch (Exception e) {
			try {
				Field field = Class.forName("android.os.Build$VERSION").getField("SDK");
				version = Integer.parseInt((String)field.get(field));
			} catch (Exception e1) {
				return 3;
			}
		}
		return version;
	}

	/**
	 * Instantiate and return the correct Compatibility implementation
	 * @return	Correct Compatibility implementation for the current platform
	 */
	public static Compatibility getInstance() {
		// Created once and then reused; sdkInt stays 0 until this first runs, so getSdkInt returns
		// 0 before that.
		if (instance != null) 
			return instance;
		else {
			sdkInt = getPlatformVersion();
			// Versions below 7 get API3, exactly 7 gets API7, and 8 or above gets API8.
			if (sdkInt < 7)
				instance = new CompatibilityAPI3();
			else if (sdkInt < 8)
				instance = new CompatibilityAPI7();
			else
				instance = new CompatibilityAPI8();

			return instance;
		}

	}

	public int getSdkInt() {
		return sdkInt;
	}

	/**
	 * Abstract method to define the User Agent string in a supported way
	 * @return	The User Agent string for this platform version.
	 */
	abstract public String getUa();

	/**
	 * Abstract method to calculate the flag for external storage access for this platform.
	 * @return	The flag needed for the external storage access.
	 */
	abstract public int getFlagExternalStorage();

	/**
	 * Abstract method to set the bitmap options that will be used to load a bitmap.
	 * @param options	Bitmap options that will need to be calculated.
	 */
	abstract public void setBitmapOptions(BitmapFactory.Options options);

	/**
	 * Abstract method used to set the appCacheEnabled flag that's supported from API version 7.
	 * @param setting		Reference object where the flag will be set.
	 * @param enabled	Boolean representing the value that will be chosen for the flag.
	 */
	abstract public void setAppCacheEnabled(WebSettings setting, boolean enabled);

}
