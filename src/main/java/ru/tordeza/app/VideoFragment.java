/*
 * Shows the videos of one playlist. It reads the playlist's ID and TITLE from the arguments that
 * PlaylistFragment.onPlaylistClicked sets, shows the title, and starts LoadVideosTask. That task
 * writes the fragment's videos field and then calls showVideos on the UI thread. Tapping a video
 * opens the Youtube activity with that video's ID.
 */
package ru.tordeza.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.tordeza.app.video.Youtube;
import ru.tordeza.app.video.video.GetPlaylistItems;
import ru.tordeza.app.video.video.ImamAliVideoClickListener;
import ru.tordeza.app.video.video.ImamAliVideos;
import ru.tordeza.app.video.video.ImamAliVideosListView;

public class VideoFragment extends Fragment implements ImamAliVideoClickListener
{
    ImamAliVideosListView videosListView;
    /**
     * LoadVideosTask reads this to build its loader, so it must be set before the task starts.
     */
    String playlistId;
    String appName;
    private TextView titleView;
    List<ImamAliVideos> videos;
    GetPlaylistItems playlistItems;
    private String playlistTitle;

    /**
     * Static, so every instance shares one value. It is reassigned each time any instance creates
     * its view.
     */
    static Context appContext;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // inflate the layout for this fragment
        View rootView = inflater.inflate( R.layout.layout_video, container, false );
        // Get arguments id/title
        final Bundle bFromMyPlaylist = getArguments();
        // Arguments are required. Without them this line throws a NullPointerException.
        playlistId = bFromMyPlaylist.getString( "ID" );
        playlistTitle = bFromMyPlaylist.getString( "TITLE" );
        // get context
        appContext = getActivity().getApplicationContext();
        // app name
        appName = appContext.getString( R.string.app_name );
        // set videos list
        videosListView = rootView.findViewById( R.id.videosListView );
        // The fragment itself receives video taps through onVideoClicked.
        videosListView.setOnVideoClickListener( this );
        // set title
        titleView = rootView.findViewById( R.id.videoPlaylistTitle );
        titleView.setText( playlistTitle );
        // load videos
        AsyncTask< Void, Integer, List< ImamAliVideos > > loadVideos = new LoadVideosTask( this );
        // execute()/executeOnExecutor() depending on OS version
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            // executeOnExecutor exists only from API 11, so older versions fall back to execute().
            loadVideos.execute();
        }
        else
        {
            loadVideos.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }

        return rootView;
    }

    final void showVideos( List< ImamAliVideos > videos )
    {
        // LoadVideosTask.onPostExecute calls this on the UI thread.
        videosListView.setVideos( videos );
    }

    @Override
    public void onVideoClicked( Object sender )
    {
        Intent openVideoIntent = new Intent( appContext, Youtube.class );
        // The video ID goes under the "VIDEO_ID" extra, the same key PlaylistFragment uses for its
        // featured video.
        openVideoIntent.putExtra( "VIDEO_ID", ( (ImamAliVideos) sender ).getID() );
        startActivity( openVideoIntent );
    }
}
