/*
 * On a pull-to-refresh, clears the playlist fragment's saved scroll position and starts a new
 * LoadPlaylistsTask for the same fragment. Clearing the position keeps the reloaded list from
 * jumping back to where it was.
 */
package ru.tordeza.app;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.tordeza.app.video.VideoCatalog;

class PlaylistRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final PlaylistFragment playlistFragment;

    PlaylistRefreshListener( PlaylistFragment playlistFragment )
    {
        this.playlistFragment = playlistFragment;
    }

    @Override
    public void onRefresh()
    {
        // clean listview state (scroll)
        playlistFragment.listState = null;

        // reload playlists
        AsyncTask< Void, Integer, VideoCatalog > loadPlaylists = new LoadPlaylistsTask( playlistFragment );
        // execute()/executeOnExecutor() depending on OS version
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            // executeOnExecutor exists only from API 11, so older versions fall back to execute().
            loadPlaylists.execute();
        }
        else
        {
            // Tasks on the thread pool may overlap. LoadPlaylistsTask locks the fragment so that
            // two loads do not write its fields at the same time.
            loadPlaylists.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
    }
}
