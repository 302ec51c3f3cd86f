/*
 * A non-persisted preference row that builds its own header view: a bold orange line of text and,
 * unless the manifest meta-data key SchedulerPreferenceActivity.showSlimHeader is true, a smaller
 * blue line plus a click handler. That handler opens an info dialog whose neutral button launches
 * a web view intent carrying the app's package name. The slim flag is read through
 * MetaDataUtils.getBoolean each time the view is created, so it is not cached.
 */
package com.taldetra.mob.android.scheduler.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderPreference extends Preference {

	public HeaderPreference(Context context) {
		super(context);
		// The row only displays text and reacts to clicks, so nothing is written to shared
		// preferences for it.
		setPersistent(false);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		// Both text views share this one params object: wrap content, centred horizontally, weight
		// 1 inside the vertical layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL; 
        params.weight   = 1.0f;                    

		// Padding values are raw pixels (left 15, top 5, right 10, bottom 5), not density-scaled.
		layout.setPadding(15, 5, 10, 5);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView textView = new TextView(getContext());
		textView.setText(getTitle());
		textView.setTextSize(18);
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.parseColor("#FABE53"));
		textView.setText("Powered by TaldeTra SDK");
		layout.addView(textView);
		
		// A missing key or unreadable meta-data yields false, so the full header with the click
		// handler is the default.
		if(!MetaDataUtils.getBoolean(getContext(), "SchedulerPreferenceActivity.showSlimHeader", false)) {
			textView = new TextView(getContext());
			textView.setText(getTitle());
			textView.setTextSize(14);
			textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextColor(Color.parseColor("#53B9FA"));
			textView.setLayoutParams(params);
			textView.setText("Android Developer? Add TaldeTra SDK to your App for free. Click to learn more.");
			layout.addView(textView);
			layout.setId(999);
			
			// The listener is installed only in the full-header branch, so in slim mode this class
			// sets no click behaviour.
			setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		            new AlertDialog.Builder(getContext())
		                .setCancelable(true)
		                .setTitle("TaldeTra SDK")
		                .setMessage("TaldeTra SDK for Android developers allow you to schedule a background task within minutes and gives you advanced notifications settings.\n\nThe SDK is free to use and also gives you free real-time analytics about your App.\n\nLearn more at\n http://hub.sdkvendor.example") 
		                .setNeutralButton("go to sdkvendor.example", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) { 
		                        // The query string embeds the calling app's package name.
		                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://hub.sdkvendor.example/m/sdk?utm_source=app&utm_medium="+getContext().getPackageName()+"&utm_campaign=sdkconfig")));
		                    }
		                })
		                .setPositiveButton("Close", null)
		                .create().show();

		            // Returning true marks the click as handled; the dialog's Close button has a
		            // null listener, so it just dismisses.
		            return true;
		        }
		    });
		}
		
		return layout;
	}
}
