package ru.tordeza.app.video.video;

/**
 * A video of a playlist. Its row shows toString(), the title.
 */
public class ImamAliVideos {
    private final String id;
    private final String title;

    public ImamAliVideos(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
