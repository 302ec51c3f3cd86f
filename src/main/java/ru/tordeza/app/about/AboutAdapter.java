/*
 * Fills list rows for an about screen from a fixed array of icon-and-title entries. It keeps each
 * row's two views in a holder stored on the row's tag, so recycled rows skip the lookups.
 */
package ru.tordeza.app.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ru.tordeza.app.R;

public class AboutAdapter extends ArrayAdapter<AboutItem> {
    AboutItem[] items = null;
    int layoutRes;
    Context context;
    private LayoutInflater inflater;

    public AboutAdapter(Context context, int layoutRes, AboutItem[] items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
        this.inflater   = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View aboutItemView, ViewGroup parent) {
        AboutViewHolder holder;
        View root = aboutItemView;
        // A null view means there is no recycled row, so a row is inflated and its views are found
        // once. Otherwise the holder saved in the tag is reused.
        if (root == null) {
            root = inflater.inflate(layoutRes, parent, false);
            holder = new AboutViewHolder();
            holder.icon = root.findViewById(R.id.aboutIcon);
            holder.title = root.findViewById(R.id.aboutTitle);

            root.setTag(holder);
        } else {
            holder = (AboutViewHolder) root.getTag();
        }

        // position indexes the constructor's array directly, so it must be below that array's
        // length.
        AboutItem item = items[position];

        holder.title.setText(item.title);
        holder.icon.setImageResource(item.iconRes);

        return root;
    }
}
