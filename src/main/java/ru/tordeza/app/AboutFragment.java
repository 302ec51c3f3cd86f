/*
 * Builds the About tab: a list of eight icon-and-label rows under a text header, shown through
 * AboutAdapter. Taps go to AboutItemClickListener, which reads the static appContext set here and
 * maps the tapped row back to its place in the item array. onCreateView must run before any tap,
 * because that is where appContext is filled in.
 */
package ru.tordeza.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ru.tordeza.app.about.AboutAdapter;
import ru.tordeza.app.about.AboutItem;

public class AboutFragment extends Fragment
{
    private ListView listView;
    private TextView  headerView;

    /**
     * Static, so AboutItemClickListener can read it without a fragment reference. It is reassigned
     * on each onCreateView and stays null until the first view is created.
     */
    static Context appContext;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // inflate the layout for this fragment
        View rootView = inflater.inflate( R.layout.layout_about, container, false );

        // get context
        appContext = getActivity().getApplicationContext();

        // get items for list view
        AboutItem[] items =
            { new AboutItem( R.drawable.wp, getResources().getString( R.string.about_web ) ),
              new AboutItem( R.drawable.vk, getResources().getString( R.string.about_vk ) ),
              new AboutItem( R.drawable.youtube, getResources().getString( R.string.about_yt ) ),
              new AboutItem( R.drawable.twitter, getResources().getString( R.string.about_tw ) ),
              new AboutItem( R.drawable.facebook, getResources().getString( R.string.about_fb ) ),
              new AboutItem( R.drawable.gplus, getResources().getString( R.string.about_gp ) ),
              new AboutItem( R.drawable.lj, getResources().getString( R.string.about_lj ) ),
              new AboutItem( R.drawable.ok, getResources().getString( R.string.about_ok ) ),
            };

        // The adapter gets the application context, not the activity, and the same array whose
        // order the click listener depends on.
        AboutAdapter adapter = new AboutAdapter( appContext, R.layout.listitem_about, items );

        // set list
        listView = rootView.findViewById( R.id.listView );
        // listview header
        View header = inflater.inflate( R.layout.listitem_about_header, null );
        // The header is inflated with no parent, so it only becomes part of the list through
        // addHeaderView below.
        headerView = header.findViewById( R.id.aboutHeader );
        headerView.setText( getResources().getString( R.string.text_about ) );
        // The header becomes list position 0 and pushes every item down by one, which is why the
        // click listener subtracts 1. It is added before setAdapter, because older Android
        // versions reject addHeaderView after an adapter is set.
        listView.addHeaderView( header );
        // listview adapter
        listView.setAdapter( adapter );
        // listview click handler
        listView.setOnItemClickListener( new AboutItemClickListener( this ) );

        return rootView;
    }
}
