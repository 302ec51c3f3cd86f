/*
 * A ListView showing ImamAliVideos rows. setVideos installs an ArrayAdapter, which labels each row
 * with the item's toString, its title. Taps reach onItemClick, which passes the tapped video
 * object on to the listener given through setOnVideoClickListener.
 */
package ru.tordeza.app.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ru.tordeza.app.R;

/**
 * A list of videos, a row each. A tap on a row reports its video to the click listener.
 */
public class ImamAliVideosListView extends ListView implements AdapterView.OnItemClickListener {
    private ImamAliVideoClickListener listener;

    public ImamAliVideosListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself as its own item-click listener, so every row tap goes through
        // onItemClick.
        setOnItemClickListener(this);
    }

    public void setOnVideoClickListener(ImamAliVideoClickListener listener) {
        this.listener = listener;
    }

    public void setVideos(List<ImamAliVideos> videos) {
        // Each call replaces the whole adapter, so an earlier list is dropped rather than merged.
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.listitem_title, videos));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener must be set before the first tap, or this call throws NullPointerException.
        // getItemAtPosition returns the ImamAliVideos object for the row.
        listener.onVideoClicked(getItemAtPosition(position));
    }
}
