package ru.tordeza.app.video.video;

public interface ImamAliVideoClickListener {
    /**
     * @param sender the tapped ImamAliVideos
     */
    void onVideoClicked(Object sender);
}
