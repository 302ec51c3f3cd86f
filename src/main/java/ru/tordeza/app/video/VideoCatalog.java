package ru.tordeza.app.video;

import java.util.List;

import ru.tordeza.app.video.feed.VideoInfo;
import ru.tordeza.app.video.playlist.ImamAliPlaylist;

/**
 * What the video tab shows: the channel's playlists and its latest video.
 */
public class VideoCatalog {
    public List<ImamAliPlaylist> playlists;
    public VideoInfo video;

    public void setPlaylists(List<ImamAliPlaylist> playlists) {
        this.playlists = playlists;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }
}
