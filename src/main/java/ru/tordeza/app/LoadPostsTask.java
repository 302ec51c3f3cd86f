package ru.tordeza.app;

import android.os.AsyncTask;

import java.util.List;

import ru.tordeza.app.posts.Blog;
import ru.tordeza.app.posts.GetBlogPosts;

/**
 * One load per instance, because an AsyncTask runs only once.
 */
class LoadPostsTask extends AsyncTask< Void, Integer, List< Blog > >
{
    final PostsFragment postsFragment;

    LoadPostsTask( PostsFragment postsFragment )
    {
        this.postsFragment = postsFragment;
    }

    @Override
    protected List< Blog > doInBackground( Void... params )
    {
        return loadPosts( params );
    }


    @Override
    protected void onPostExecute( List< Blog > blogs )
    {
        deliverPosts( blogs );
    }

    protected void deliverPosts( List< Blog > posts )
    {
        // Skips showPosts until some load has set postsFragment.posts, stopping only the spinner.
        // A failed load leaves the last posts there, so the list keeps showing the list that
        // PostClickListener indexes.
        if ( postsFragment.posts != null )
        {
            postsFragment.showPosts( postsFragment.posts );
        }
        else
        {
            postsFragment.refreshLayout.setRefreshing( false );
        }
    }

    /**
     * Runs in the background and writes postsFragment.posts from there, unless the feed could not
     * be read. Any exception is printed and null is returned.
     */
    protected List< Blog > loadPosts( Void... params )
    {
        List< Blog > posts = null;
        try
        {
            postsFragment.blogLoader = new GetBlogPosts();
            posts = postsFragment.blogLoader.getBlogPosts();
            if ( posts != null )
            {
                postsFragment.posts = posts;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return posts;
    }
}
