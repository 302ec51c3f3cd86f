/*
 * Turns a tap on an About row into an activity start. It uses the Intent that SocialIntents builds
 * from AboutFragment's static application context and the row's index.
 */
package ru.tordeza.app;

import android.view.View;
import android.widget.AdapterView;

import ru.tordeza.app.about.SocialIntents;

public class AboutItemClickListener implements AdapterView.OnItemClickListener
{
    final AboutFragment fragment;

    public AboutItemClickListener( AboutFragment fragment )
    {
        this.fragment = fragment;
    }

    /**
     * Because the header is position 0, position - 1 is the row's index in AboutFragment's item
     * array. For example, the third list row, at position 2, maps to item 1.
     */
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        // position - 1 because header is #0
        fragment.startActivity( SocialIntents.getSocialIntent( AboutFragment.appContext, position - 1 ) );
    }
}
