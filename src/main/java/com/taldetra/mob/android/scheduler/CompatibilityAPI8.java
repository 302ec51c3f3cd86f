package com.taldetra.mob.android.scheduler;

import android.content.pm.ApplicationInfo;

/**
 * Implementation of Compatibility for API version 8 and above
 * 
 */
public class CompatibilityAPI8 extends CompatibilityAPI7 {

	@Override
	public int getFlagExternalStorage() {
		return ApplicationInfo.FLAG_EXTERNAL_STORAGE;
	}

}
