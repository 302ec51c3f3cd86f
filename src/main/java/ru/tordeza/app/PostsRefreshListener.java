/*
 * On a pull-to-refresh, clears the posts fragment's saved scroll position and starts a new
 * LoadPostsTask for the same fragment. The reloaded list then starts at the top instead of
 * restoring the old position.
 */
package ru.tordeza.app;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.List;

import ru.tordeza.app.posts.Blog;

class PostsRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final PostsFragment postsFragment;

    PostsRefreshListener( PostsFragment postsFragment )
    {
        this.postsFragment = postsFragment;
    }

    @Override
    public void onRefresh()
    {
        // clean listview state (scroll)
        postsFragment.listState = null;

        // reload posts
        AsyncTask< Void, Integer, List< Blog > > loadPosts = new LoadPostsTask( postsFragment );
        // execute()/executeOnExecutor() depending on OS version
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            // executeOnExecutor exists only from API 11, so older versions fall back to execute().
            loadPosts.execute();
        }
        else
        {
            // Tasks on the thread pool may overlap. Each one writes postsFragment.posts only after
            // a successful read.
            loadPosts.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
    }
}
