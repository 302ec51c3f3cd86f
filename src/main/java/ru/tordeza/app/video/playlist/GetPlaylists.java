/*
 * Fetches the playlists of YoutubeApi.CHANNEL_ID through the shared client and turns each one into
 * an ImamAliPlaylist. The fetch makes a single blocking network call, and any IOException passes
 * to the caller.
 */
package ru.tordeza.app.video.playlist;

import com.google.api.services.youtube.model.Playlist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.tordeza.app.video.YoutubeApi;

/**
 * Lists the channel's playlists.
 */
public class GetPlaylists {
    private final String appName;

    public GetPlaylists(String appName) {
        this.appName = appName;
    }

    public List<ImamAliPlaylist> getPlaylists() throws IOException {
        List<ImamAliPlaylist> playlists = new ArrayList<>();
        // This is one request of at most 50 results. No later page is requested, so only that
        // first page is returned.
        for (Playlist playlist : YoutubeApi.client(appName).playlists().list(YoutubeApi.SNIPPET)
                .setChannelId(YoutubeApi.CHANNEL_ID).setMaxResults(50L).setKey(YoutubeApi.KEY).execute().getItems()) {
            // Only the playlist id and the snippet title are kept.
            playlists.add(new ImamAliPlaylist(playlist.getId(), playlist.getSnippet().getTitle()));
        }
        return playlists;
    }
}
