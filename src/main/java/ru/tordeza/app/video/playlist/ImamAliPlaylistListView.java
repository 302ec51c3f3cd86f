package ru.tordeza.app.video.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ru.tordeza.app.R;

/**
 * A list of playlists, a row each. A tap on a row reports its playlist to the click listener.
 */
public class ImamAliPlaylistListView extends ListView implements AdapterView.OnItemClickListener {
    private ImamAliPlaylistClickListener listener;

    public ImamAliPlaylistListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setOnPlaylistClickListener(ImamAliPlaylistClickListener listener) {
        this.listener = listener;
    }

    public void setPlaylist(List<ImamAliPlaylist> playlists) {
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.listitem_title, playlists));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition skips the header rows.
        listener.onPlaylistClicked(getItemAtPosition(position));
    }
}
