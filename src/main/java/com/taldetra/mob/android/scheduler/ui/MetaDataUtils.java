/*
 * Static helpers that inspect the app's own manifest through PackageManager. One group returns
 * typed application-level meta-data values with a fallback default. Another group checks that the
 * manifest requests the permissions and declares the receiver, service and activity the scheduler
 * relies on. Each check fetches package info with the matching GET_* flag, scans the returned
 * array for exact names and returns true at the first full match. When a scan finishes without
 * one, it logs what to add and returns false. Nothing is kept between calls; every call queries
 * the package manager again.
 */
package com.taldetra.mob.android.scheduler.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

public class MetaDataUtils {

	public static String getString(Context context, String key, String defaultValue) {
		// A missing key gives defaultValue; an entry stored as another type, such as an integer,
		// makes this cast throw ClassCastException.
		String value = (String)getValue(context, key); 
		return value != null ? value : defaultValue;
	}
	
	public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
		// Manifest values written as true or false arrive from the Bundle as Boolean; with no
		// value the primitive default is boxed, so the result is never null.
		Boolean value = (Boolean)getValue(context, key); 
		return value == null ? defaultValue:value;
	}
	
	/**
	 * Returns null when the app has no meta-data block, the key is absent, or any Throwable occurs
	 * while reading; the throwable is logged at info level.
	 */
	private static Object getValue(Context context, String key){
		Object value = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
	
			if (metaData != null){
				value = metaData.get(key);
			}
		}
		catch(Throwable t){
			Log.i("", "readKey", t);
		}
		return value;
	}	
	
	
	public static boolean checkSchedulerPermission(Context context)
	{
		boolean bRetVal = true;
		
		PackageManager packageMgr = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {}
		
		String [] permissions = packageInfo.requestedPermissions;

		int permissionsFound = 0;
		// The null check in the loop condition sends an app that requests no permissions straight
		// to the error path with a count of 0.
		for(int i = 0; permissions!=null && i < permissions.length; i++)
		{
			// Example: for the list [INTERNET, WAKE_LOCK, VIBRATE, ACCESS_NETWORK_STATE] the count
			// reaches 3 on the fourth entry, and the method returns true right there.
			if( "android.permission.WAKE_LOCK".equals(permissions[i]) ){
				permissionsFound++;
			}
			else if ("android.permission.VIBRATE".equals(permissions[i])){
					permissionsFound++;
			}
			else if ("android.permission.ACCESS_NETWORK_STATE".equals(permissions[i])){
				permissionsFound++;
			}
			
			if(permissionsFound == 3){
				return true;
			}
		}
		if( permissionsFound != 3 )
		{
			StringBuilder errMsg = new StringBuilder();
			errMsg.append("You need to include the following permissions in the manifest.xml:\n\n");
			errMsg.append("\tandroid.permission.WAKE_LOCK\n\tandroid.permission.VIBRATE\n\tandroid.permission.ACCESS_NETWORK_STATE\n"); 
			// The message lists all three permissions, including any that were already found.
			Log.e("Manifest - Permissions Error", errMsg.toString());
			bRetVal = false;
		}
		
		return bRetVal;
	}
	
	public static boolean checkSchedulerReceivers(Context context)
	{
		boolean bRetVal = true;
		
		PackageManager packageMgr = context.getPackageManager();
		try 
		{
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("scheduler", e.getMessage(), e);
			}
			
			
			ActivityInfo [] receivers = packageInfo.receivers;
			
			int matchCount = 0;
			// The method returns as soon as one entry matches, so after a completed loop
			// matchCount is 0.
			for(int i = 0; receivers!=null && i < receivers.length; i++)
			{
				// Matching is on ActivityInfo.name, the fully qualified receiver class name as
				// declared in the manifest.
				if( "com.taldetra.mob.android.scheduler.SchedulerReceiver".equals(receivers[i].name) )
					matchCount++; 
				
				if(matchCount==1){
					return true;
				}
			}
			
			if( matchCount != 1 )
			{
				String err = "You need to include the following receiver in the manifest.xml:\n\n";
				err += "\tcom.taldetra.mob.android.scheduler.SchedulerReceiver\n";
				Log.e("Manifest - Error", err);
				bRetVal = false;
			}
			
		}
		catch (Exception e)
		{
			// An exception during lookup or scanning is logged, and the method then returns its
			// initial true.
			Log.e("scheduler", e.getMessage(), e);
		}

		return bRetVal;
	}
	
	public static boolean checkSchedulerServices(Context context)
	{
		boolean bRetVal = true;
		
		PackageManager packageMgr = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {}
			
		ServiceInfo [] services = packageInfo.services;
		
		int matchCount = 0;
		for(int i = 0; services!=null && i < services.length; i++)
		{
			// The match is exact on the fully qualified service class name.
			if( "com.taldetra.mob.android.scheduler.ScheduledService".equals(services[i].name) )
				matchCount++; 
			
			if(matchCount==1)
				return true;
		}
		
		if( matchCount != 1 )
		{
			String err = "You need to include the following services in the manifest.xml:\n\n";
			err += "\tcom.taldetra.mob.android.scheduler.ScheduledService\n";
			Log.e("Manifest - Error", err);
			bRetVal = false;
		}
		
		return bRetVal;
	}
	
	/**
	 * activity is the fully qualified class name to find among the app's declared activities.
	 */
	public static boolean checkSchedulerActivity(Context context, String activity)
	{
		boolean bRetVal = true;
		
		PackageManager packageMgr = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {}
			
		ActivityInfo [] activities = packageInfo.activities;
		
		int matchCount = 0;
		for(int i = 0; activities!=null && i < activities.length; i++)
		{
			// activity is the receiver of equals, so it must be non-null; entries whose name is
			// null simply don't match.
			if( activity.equals(activities[i].name) )
				matchCount++; 
			
			if(matchCount==1){
				return true;
			}
		}
		
		if( matchCount != 1 )
		{
			String err = "You will not save the notification history\n";
			// Unlike the other checks, a missing activity is logged at info level, and the message
			// says only that notification history will not be saved.
			Log.i("Manifest - Info", err);
			bRetVal = false;
		}
		
		return bRetVal;
	}
}
