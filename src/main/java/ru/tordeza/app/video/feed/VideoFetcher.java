package ru.tordeza.app.video.feed;

import com.google.api.services.youtube.model.PlaylistItemSnippet;

import java.io.IOException;

import ru.tordeza.app.video.YoutubeApi;

/**
 * Fetches the channel's newest upload.
 */
public class VideoFetcher {
    private final String appName;

    public VideoFetcher(String appName) {
        this.appName = appName;
    }

    /**
     * The first item of the channel's uploads playlist, whose id is the channel id with "UU" for
     * "UC". Throws IndexOutOfBoundsException when the channel has no video.
     */
    public VideoInfo fetchLatestVideo() throws IOException {
        String uploads = "UU" + YoutubeApi.CHANNEL_ID.substring(2);
        PlaylistItemSnippet snippet = YoutubeApi.playlistItems(appName, uploads, 1).get(0).getSnippet();
        return new VideoInfo(snippet.getResourceId().getVideoId(), snippet.getTitle(),
                snippet.getThumbnails().getDefault().getUrl());
    }
}
