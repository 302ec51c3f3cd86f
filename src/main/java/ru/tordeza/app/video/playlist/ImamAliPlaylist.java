package ru.tordeza.app.video.playlist;

/**
 * A playlist of the channel. Its row shows toString(), the title.
 */
public class ImamAliPlaylist {
    private final String id;
    private final String title;

    public ImamAliPlaylist(String id, String title) {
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
