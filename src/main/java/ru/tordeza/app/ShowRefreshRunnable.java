/*
 * Turns on the playlist spinner. PlaylistFragment posts this to the UI thread once its refresh
 * layout is set.
 */
package ru.tordeza.app;

class ShowRefreshRunnable implements Runnable
{
    final PlaylistFragment playlistFragment;

    ShowRefreshRunnable( PlaylistFragment playlistFragment )
    {
        this.playlistFragment = playlistFragment;
    }

    @Override
    public void run()
    {
        playlistFragment.refreshLayout.setRefreshing( true );
    }
}
