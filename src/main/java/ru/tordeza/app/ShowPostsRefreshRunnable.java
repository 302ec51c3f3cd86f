/*
 * Turns on the posts spinner. PostsFragment posts this to the UI thread once its refresh layout is
 * set.
 */
package ru.tordeza.app;

class ShowPostsRefreshRunnable implements Runnable
{
    final PostsFragment postsFragment;

    ShowPostsRefreshRunnable( PostsFragment postsFragment )
    {
        this.postsFragment = postsFragment;
    }

    @Override
    public void run()
    {
        postsFragment.refreshLayout.setRefreshing( true );
    }
}
