/*
 * An immutable record of one video: its id, title and thumbnail address, all fixed by the
 * constructor. VideoFetcher builds it from the snippet of the first item in the uploads playlist.
 */
package ru.tordeza.app.video.feed;

/**
 * A video with its thumbnail, as the featured header shows it.
 */
public class VideoInfo {
    private final String videoId;
    private final String title;
    private final String thumbnailUrl;

    public VideoInfo(String videoId, String title, String thumbnailUrl) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
