package ru.tordeza.app.video.playlist;

public interface ImamAliPlaylistClickListener {
    /**
     * @param sender the tapped ImamAliPlaylist
     */
    void onPlaylistClicked(Object sender);
}
