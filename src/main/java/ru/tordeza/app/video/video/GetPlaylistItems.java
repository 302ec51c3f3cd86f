/*
 * Fetches the items of one playlist through YoutubeApi.playlistItems and returns each as an
 * ImamAliVideos, keeping the playlist's order. The fetch makes one blocking network call, and any
 * IOException passes to the caller.
 */
package ru.tordeza.app.video.video;

import com.google.api.services.youtube.model.PlaylistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.tordeza.app.video.YoutubeApi;

/**
 * Lists the videos of one playlist.
 */
public class GetPlaylistItems {
    private final String appName;
    private final String playlistId;

    public GetPlaylistItems(String appName, String playlistId) {
        this.appName = appName;
        this.playlistId = playlistId;
    }

    public List<ImamAliVideos> getPlaylistItems() throws IOException {
        List<ImamAliVideos> videos = new ArrayList<>();
        // At most 50 items, from a single page of results.
        for (PlaylistItem item : YoutubeApi.playlistItems(appName, playlistId, 50)) {
            // The id kept is the video id from the snippet's resourceId, not the playlist item's
            // own id.
            videos.add(new ImamAliVideos(item.getSnippet().getResourceId().getVideoId(), item.getSnippet().getTitle()));
        }
        return videos;
    }
}
