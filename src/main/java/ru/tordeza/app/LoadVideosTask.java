/*
 * Fetches the videos of VideoFragment's current playlist on a background thread and hands them
 * back on the UI thread. The fetch writes the fragment's playlistItems and videos fields directly,
 * and delivery reads the videos field to decide whether to show anything.
 */
package ru.tordeza.app;

import android.os.AsyncTask;

import java.util.List;

import ru.tordeza.app.video.video.GetPlaylistItems;
import ru.tordeza.app.video.video.ImamAliVideos;

class LoadVideosTask extends AsyncTask< Void, Integer, List< ImamAliVideos > >
{
    final VideoFragment fragment;

    LoadVideosTask( VideoFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    protected List< ImamAliVideos > doInBackground( Void... params )
    {
        return fetchVideos( params );
    }


    @Override
    protected void onPostExecute( List< ImamAliVideos > list )
    {
        deliverVideos( list );
    }

    protected void deliverVideos( List< ImamAliVideos > list )
    {
        // The check is on the fragment's field, not on list. A fetch that throws leaves videos as
        // it was and list as null, so this field decides whether showVideos runs.
        if ( fragment.videos != null )
        {
            fragment.showVideos( list );
        }
    }

    protected List< ImamAliVideos > fetchVideos( Void... params )
    {
        List< ImamAliVideos > list = null;
        try
        {
            // playlistId and appName are set in onCreateView before this task is started.
            fragment.playlistItems = new GetPlaylistItems( fragment.appName, fragment.playlistId );

            // The fragment's field is written here, off the UI thread.
            fragment.videos = fragment.playlistItems.getPlaylistItems();
            list = fragment.videos;
        }
        catch ( Exception e )
        {
            // Any exception is only printed, and null is returned.
            e.printStackTrace();
        }

        return list;
    }
}
