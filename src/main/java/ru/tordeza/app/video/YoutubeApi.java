package ru.tordeza.app.video;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The YouTube Data API client the loaders share. The root URL and the API key are settings: the
 * system properties "youtube.rootUrl" (the client's own by default) and "youtube.apiKey".
 */
public final class YoutubeApi {
    public static final String CHANNEL_ID = "UC0000000000000000000000";
    public static final List<String> SNIPPET = Collections.singletonList("snippet");
    public static final String KEY = System.getProperty("youtube.apiKey");

    private YoutubeApi() {
    }

    public static YouTube client(String appName) {
        return new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(appName)
                .setRootUrl(System.getProperty("youtube.rootUrl", YouTube.DEFAULT_ROOT_URL))
                .build();
    }

    /**
     * The first items of a playlist, in the playlist's order.
     */
    public static List<PlaylistItem> playlistItems(String appName, String playlistId, long max) throws IOException {
        return client(appName).playlistItems().list(SNIPPET).setPlaylistId(playlistId)
                .setMaxResults(max).setKey(KEY).execute().getItems();
    }
}
