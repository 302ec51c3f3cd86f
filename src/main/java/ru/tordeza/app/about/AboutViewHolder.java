/*
 * Caches an about row's icon and title views between getView calls.
 */
package ru.tordeza.app.about;

import android.widget.ImageView;
import android.widget.TextView;

class AboutViewHolder {
    ImageView icon;
    TextView title;
}
