/*
 * Shows the scheduler's stored log entries in a scrollable text view under a Send button, and lets
 * the user share that text with another app. onCreate loads the entries once, joins them one per
 * line, and builds the whole layout in code with no layout resource; the button's listener reuses
 * that joined text.
 */
package com.taldetra.mob.android.scheduler.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldetra.mob.android.scheduler.Logger;
import com.taldetra.mob.android.scheduler.Logger.Entry;

import java.util.List;

public class SchedulerLogActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setTitle("TaldeTra Sdk Scheduler Log");
        
        //Fetchiamo le entry del log dello scheduler
        List<Entry> logs = Logger.loadLog(this);
        StringBuilder builder = new StringBuilder();
        // An empty log leaves the builder empty, so only the header line appears and an empty body
        // is sent.
        for (Entry entry : logs)
        {
            builder.append(entry.toString()).append("\n");
        }
        
        // Weight 1.0 lets the scroll view take all the height the button leaves free.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(param);
        
        TextView text = new TextView(this);
        text.setText("Scheduler powered by TaldeTra Sdk 0.6/Milano:\n\n" + builder.toString());
        text.setPadding(3, 3, 3, 3);
        scroll.addView(text);
        
        Button button = new Button(this);
        button.setText("Send");
        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Log");

                // Only the joined entries are sent, without the header line shown on screen.
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Send Log"));
                
            }
        });
        
        // Adding the button first places it above the log.
        layout.addView(button);
        layout.addView(scroll);
        setContentView(layout);
    }
}
