package com.taldetra.mob.android.scheduler;

import android.graphics.BitmapFactory;
import android.webkit.WebSettings;

/**
 * Implementation of Compatibility for platform versions below 7
 * 
 */
public class CompatibilityAPI3 extends Compatibility{

	@Override
	public String getUa() {
		// Same six pipe-separated fields in the same order as CompatibilityAPI7, with the first
		// two fixed to "unknown".
		return "unknown|unknown|" + android.os.Build.DEVICE + "|"
		+ android.os.Build.PRODUCT + "|" + android.os.Build.BRAND + "|" + android.os.Build.VERSION.SDK;
	}

	@Override
	public int getFlagExternalStorage() {
		return 0;
	}

	@Override
	public void setBitmapOptions(BitmapFactory.Options options) {
		//nothing to do here for older platform
	}


	@Override
	public void setAppCacheEnabled(WebSettings setting, boolean enabled) {
		//nothing to do here for older platform
	}


}
