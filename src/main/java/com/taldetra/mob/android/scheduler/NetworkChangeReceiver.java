/*
 * Tracks connectivity changes. On each broadcast it computes a state label, compares it with the
 * one stored under app_network_state in default shared preferences, and saves it when different.
 * It asks SchedulerManager to reschedule network tasks when the state moves from unknown to any
 * connected label.
 */
package com.taldetra.mob.android.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.i("taldetra-scheduler", "NetworkChangeReceiver -> arrived " + action);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String lastNetworkState = pref.getString("app_network_state", "unknown");
		String nowNetworkState = getNetworkState(context);
		if (!nowNetworkState.equals(lastNetworkState)) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("app_network_state", nowNetworkState);
			edit.commit();
			Log.i("taldetra", "Network changed from '"+lastNetworkState+"' to '"+nowNetworkState+"'");
			// A switch between two known labels, such as wifi to local, only updates the stored
			// value; rescheduling happens only on recovery from unknown.
			if (!"unknown".equals(nowNetworkState) && "unknown".equals(lastNetworkState)) {
				SchedulerManager.getInstance().reScheduleNetworkTasks(context);
			}
		}


	}


	/**
	 * Checks in priority order: wifi, then mobile (roaming or local), then WiMAX if the device
	 * reports it (roaming_4g or local_4g). Anything else, including any exception, yields unknown.
	 */
	public static String getNetworkState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
				return "wifi";
			else {
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
					return (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isRoaming()) ? 
							"roaming" : "local";
				} else {
					if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected())
						return (cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isRoaming()) ? 
								"roaming_4g" : "local_4g";
					else
						return "unknown";
				}
			}
		} catch (Exception e) {
			Log.e("taldetra", "getNetworkState error ", e);
		}
		return "unknown";
	}
}
