package ru.tordeza.app;

import android.os.AsyncTask;

import java.util.ArrayList;

import ru.tordeza.app.video.VideoCatalog;
import ru.tordeza.app.video.feed.VideoFetcher;
import ru.tordeza.app.video.playlist.GetPlaylists;

/**
 * One load per instance. Both PlaylistFragment and PlaylistRefreshListener create a fresh one.
 */
class LoadPlaylistsTask extends AsyncTask< Void, Integer, VideoCatalog >
{
    final PlaylistFragment playlistFragment;

    LoadPlaylistsTask( PlaylistFragment playlistFragment )
    {
        this.playlistFragment = playlistFragment;
    }

    @Override
    protected VideoCatalog doInBackground( Void... params )
    {
        // One load at a time, as each writes the fragment's fields: a pull during the first load
        // waits for it.
        synchronized ( playlistFragment )
        {
            return loadPlaylists( params );
        }
    }


    @Override
    protected void onPostExecute( VideoCatalog catalog )
    {
        deliverData( catalog );
    }

    protected void deliverData( VideoCatalog catalog )
    {
        // Both checks fail when a load threw. showData is then skipped, leaving the view as it
        // was, and only the spinner is stopped.
        if ( playlistFragment.playlists != null && catalog != null )
        {
            playlistFragment.showData( catalog );
        }
        else
        {
            playlistFragment.refreshLayout.setRefreshing( false );
        }
    }

    /**
     * Runs in the background and writes the fragment's fields from there. Any exception is printed
     * and null is returned.
     */
    protected VideoCatalog loadPlaylists( Void... params )
    {
        VideoCatalog catalog = null;
        try
        {
            // create new catalog
            playlistFragment.playlistData = new VideoCatalog();
            // load playlists to list
            playlistFragment.playlistsLoader = new GetPlaylists( playlistFragment.appName );
            playlistFragment.playlists = new ArrayList<>();
            playlistFragment.playlists = playlistFragment.playlistsLoader.getPlaylists();
            // get featured video
            playlistFragment.playlistSource = new VideoFetcher( playlistFragment.appName );
            playlistFragment.featuredVideo = playlistFragment.playlistSource.fetchLatestVideo();
            // create catalog to pass data
            playlistFragment.playlistData.setPlaylists( playlistFragment.playlists );
            playlistFragment.playlistData.setVideo( playlistFragment.featuredVideo );
            // catalog stays null unless every step above finished without throwing.
            catalog = playlistFragment.playlistData;

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return catalog;
    }
}
