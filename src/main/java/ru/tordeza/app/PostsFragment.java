/*
 * Shows the posts tab: a list of blog posts that LoadPostsTask fills in the background, with
 * pull-to-refresh handled by PostsRefreshListener. The spinner is turned on through a posted
 * runnable while the first load runs. onPause saves the scroll position, and the next showPosts
 * restores it. A refresh clears that position first, so a reloaded list starts at the top.
 */
package ru.tordeza.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import ru.tordeza.app.posts.Blog;
import ru.tordeza.app.posts.BlogAdapter;
import ru.tordeza.app.posts.GetBlogPosts;

public class PostsFragment extends Fragment
{
    /**
     * LoadPostsTask writes this from its background thread, and only with a non-null result.
     * PostClickListener indexes it by tapped position.
     */
    List< Blog > posts;
    GetBlogPosts blogLoader;
    Context appContext;
    private ListView       listView     = null;
    private BlogAdapter    blogAdapter  = null;
    /**
     * Package-private so the runnable, the refresh listener and LoadPostsTask can stop or start
     * the spinner.
     */
    SwipeRefreshLayout refreshLayout = null;
    // adapter scroll state
	Parcelable      listState;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // inflate the layout for this fragment
        View rootView = inflater.inflate( R.layout.layout_posts, container, false );
        // get context
        appContext = getActivity().getApplicationContext();
        // get listview
        listView = rootView.findViewById( R.id.list );
        // set listener
        listView.setOnItemClickListener( new PostClickListener( this ) );
        // load posts
        AsyncTask< Void, Integer, List< Blog > > loadPosts = new LoadPostsTask( this );
        // execute()/executeOnExecutor() depending on OS version
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            // executeOnExecutor exists only from API 11, so older versions fall back to execute().
            loadPosts.execute();
        }
        else
        {
            loadPosts.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }

        // swipe layout
        refreshLayout = rootView.findViewById( R.id.swipeRefreshLayout );
        refreshLayout.setColorSchemeResources( R.color.colorPrimary, R.color.colorAccent );
        // The spinner is switched on through post, so it runs on the UI thread after this method
        // returns and not in the middle of building the view.
        refreshLayout.post( new ShowPostsRefreshRunnable( this ) );
        refreshLayout.setOnRefreshListener( new PostsRefreshListener( this ) );

        return rootView;
    }

    final void showPosts( List< Blog > posts )
    {
            // A new adapter is made on every delivery, which resets the scroll position. That is
            // why listState is restored afterwards.
            blogAdapter = new BlogAdapter( appContext, posts );
            listView.setAdapter( blogAdapter );
            // restore posts scroll state on orientation change
        if ( listState != null )
        {
            // listState is non-null only after onPause has saved it, and no refresh has cleared it
            // since.
            listView.onRestoreInstanceState( listState );
        }
        // disable pull to refresh
        if ( refreshLayout.isRefreshing() )
        {
            refreshLayout.setRefreshing( false );
        }
    }

    @Override
    public void onPause()
    {
        // save list's state on orientation change
        listState = listView.onSaveInstanceState();
        // disable pull to refresh
        super.onPause();
        if ( refreshLayout != null )
        {
            // Stops the spinner so that a load still running does not leave it spinning while the
            // fragment is paused.
            refreshLayout.setRefreshing( false );
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }
}
