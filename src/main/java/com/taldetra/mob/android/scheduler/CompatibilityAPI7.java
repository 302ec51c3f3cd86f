/*
 * Supplies the behaviour used when getInstance sees platform version 7: a device description
 * string, a zero storage flag, purgeable bitmap decoding and pass-through of the web app cache
 * switch.
 */
package com.taldetra.mob.android.scheduler;

import android.graphics.BitmapFactory;
import android.webkit.WebSettings;

/**
 * Implementation of Compatibility for API equal to version 7
 * 
 */
public class CompatibilityAPI7 extends Compatibility{

	@Override
	public String getUa() {
		// Six pipe-separated fields, manufacturer|model|device|product|brand|sdk, where the older
		// variant puts two unknown placeholders in the first two fields.
		return android.os.Build.MANUFACTURER+"|" + android.os.Build.MODEL + "|" + android.os.Build.DEVICE + "|"
		+ android.os.Build.PRODUCT + "|" + android.os.Build.BRAND + "|" + android.os.Build.VERSION.SDK;
	}

	@Override
	public int getFlagExternalStorage() {
		return 0;
	}

	@Override
	public void setBitmapOptions(BitmapFactory.Options options) {
		if (options!=null) {
			options.inPurgeable = true;
			options.inInputShareable = true;
		}
	}

	@Override
	public void setAppCacheEnabled(WebSettings setting, boolean enabled) {
		setting.setAppCacheEnabled(enabled);
	}
	
}
