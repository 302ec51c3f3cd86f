package ru.tordeza.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 0 of the pager. Holds the container that PlaylistFragment fills and that its playlist taps
 * replace, both through the activity's fragment manager, so back returns to the playlists.
 */
public class VideoTabFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.layout_video_tab, container, false );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // A restored activity brings back the fragment it had in the container.
        if ( savedInstanceState == null )
        {
            getActivity().getSupportFragmentManager().beginTransaction()
                .add( R.id.fragment_container, new PlaylistFragment() )
                .commit();
        }
    }
}
