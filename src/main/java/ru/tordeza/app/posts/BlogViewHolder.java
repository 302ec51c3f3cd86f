/*
 * Caches a post row's title, date and share button between getView calls.
 */
package ru.tordeza.app.posts;

import android.widget.ImageButton;
import android.widget.TextView;

class BlogViewHolder {
    TextView title;
    TextView date;
    ImageButton shareButton;
}
