package ru.tordeza.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.tordeza.app.video.VideoCatalog;
import ru.tordeza.app.video.Youtube;
import ru.tordeza.app.video.feed.VideoFetcher;
import ru.tordeza.app.video.feed.VideoInfo;
import ru.tordeza.app.video.playlist.GetPlaylists;
import ru.tordeza.app.video.playlist.ImamAliPlaylist;
import ru.tordeza.app.video.playlist.ImamAliPlaylistClickListener;
import ru.tordeza.app.video.playlist.ImamAliPlaylistListView;

/**
 * Lists playlists under a header that shows the latest video. Tapping a playlist opens
 * VideoFragment; tapping the header plays the video.
 */
public class PlaylistFragment extends Fragment implements View.OnClickListener, ImamAliPlaylistClickListener
{
    VideoCatalog playlistData;
    // playlist loader
    GetPlaylists playlistsLoader;
    // featured video loader
    VideoFetcher playlistSource;
    // main list
    List< ImamAliPlaylist > playlists;
    // custom view objects
    private ImamAliPlaylistListView playlistListView = null;
    // featured video
    VideoInfo featuredVideo;
    // app context
    Context appContext;
    // app name
    String appName;
    // featured video title
    TextView userTitleView;
    // featured video thumbnail image
    ImageView thumbView;
    SwipeRefreshLayout refreshLayout = null;
    // adapter scroll state
    Parcelable listState;

    TextView playlistHeader;
    TextView featuredHeader;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // inflate the layout for this fragment
        View rootView = inflater.inflate( R.layout.layout_playlist, container, false );
        // get context
        appContext = getActivity().getApplicationContext();
        // get app name
        appName = appContext.getString( R.string.app_name );
        // set playlist's listview
        playlistListView = rootView.findViewById( R.id.playlistListView );
        // set playlist click listener
        playlistListView.setOnPlaylistClickListener( this );
        // header view
        ViewGroup headerView = (ViewGroup) inflater.inflate( R.layout.listitem_featured_video, playlistListView, false );
        // The header is added as not selectable, so list item clicks skip it. Its own taps reach
        // onClick.
        headerView.setOnClickListener( this );
        // featured video header title
        featuredHeader = headerView.findViewById( R.id.featuredVideoHeader );
        featuredHeader.setText( getResources().getString( R.string.playlist_top_header ) );
        // featured video title
        userTitleView = headerView.findViewById( R.id.userPlaylistHeaderTitleTextView );
        // featured video thumbnail image
		thumbView = headerView.findViewById( R.id.userPlaylistHeaderThumbImageView );
		// playlist header title
		playlistHeader = headerView.findViewById( R.id.playlistTitleHeader );
		playlistHeader.setText( getResources().getString( R.string.playlist_header ) );
		// add header view to the playlist's list
		playlistListView.addHeaderView( headerView, null, false );

		// load playlists
        AsyncTask< Void, Integer, VideoCatalog > loadPlaylists = new LoadPlaylistsTask( this );
        // execute()/executeOnExecutor() depending on OS version
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            loadPlaylists.execute();
        }
        else
        {
            // The task starts before refreshLayout is assigned below. onPostExecute runs later on
            // this same UI thread, so showData sees refreshLayout set.
            loadPlaylists.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }

        // swipe layout
        refreshLayout = rootView.findViewById( R.id.swipeRefreshLayout );
        refreshLayout.setColorSchemeResources( R.color.colorPrimary, R.color.colorAccent );
        // Posted, so the spinner is turned on after the view has been laid out.
        refreshLayout.post( new ShowRefreshRunnable( this ) );
        refreshLayout.setOnRefreshListener( new PlaylistRefreshListener( this ) );

        return rootView;
    }

    /**
     * Requires catalog.playlists and catalog.video to be non-null. LoadPlaylistsTask passes a
     * catalog only when no step of its load threw.
     */
    final void showData( VideoCatalog catalog )
    {
        // show playlists
        playlistListView.setPlaylist( catalog.playlists );
        // show featured video thumbnail
        Picasso.with( appContext ).load( catalog.video.getThumbnailUrl() ).placeholder( R.drawable.imamali )
            .error( R.drawable.imamali )
            .into( thumbView );
        // set featured video title
        userTitleView.setText( catalog.video.getTitle() );
        // restore playlists scroll state on orientation change
        if ( listState != null )
        {
            // Applied after setPlaylist so the new list content takes the scroll position saved in
            // onPause.
            playlistListView.onRestoreInstanceState( listState );
        }
        // disable pull to refresh
        if ( refreshLayout.isRefreshing() )
        {
            // Ends the spinner started by ShowRefreshRunnable or by a pull.
            refreshLayout.setRefreshing( false );
        }
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    @Override
    public void onPlaylistClicked( Object sender )
    {
        // Get fragment manager & begin transaction
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Create new fragment
        final Fragment newFragment = new VideoFragment();
        // Bundle
        Bundle bToPlaylist = new Bundle();
        // sender must be an ImamAliPlaylist. VideoFragment reads "ID" and "TITLE".
        bToPlaylist.putString( "ID", ( (ImamAliPlaylist) sender ).getID() );
        bToPlaylist.putString( "TITLE", ( (ImamAliPlaylist) sender ).getTitle() );
        newFragment.setArguments( bToPlaylist );
        // add animation on Lollipop (or more)...
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // Slide exists only from API 21. @TargetApi silences lint, and this check guards at
            // runtime.
            newFragment.setEnterTransition( new Slide( Gravity.RIGHT ) );
            newFragment.setExitTransition( new Slide( Gravity.LEFT ) );
        }
        // Replace
        transaction.replace( R.id.fragment_container, newFragment );
        // Back returns to the playlist list.
        transaction.addToBackStack( null );
        transaction.commit();
    }

    @Override
    public void onClick( View v )
    {
        // featuredVideo is set only once LoadPlaylistsTask has fetched the latest video; until then
        // a tap plays nothing.
        if ( featuredVideo == null )
        {
            return;
        }
        Intent openVideoIntent = new Intent( appContext, Youtube.class );
        openVideoIntent.putExtra( "VIDEO_ID", featuredVideo.getVideoId() );
        startActivity( openVideoIntent );
    }

    /**
     * Saves the scroll position before pausing. showData restores it unless a refresh has cleared
     * it.
     */
    @Override
    public void onPause()
    {
        // save list's state on orientation change
        listState = playlistListView.onSaveInstanceState();
        // disable pull to refresh
        super.onPause();
        // Stops the spinner so it is not left running when the fragment comes back.
        if ( refreshLayout != null )
        {
            refreshLayout.setRefreshing( false );
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }
}
