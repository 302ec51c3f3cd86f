/*
 * Backs a list of feed posts, showing each post's title, its publication date reformatted in
 * Russian, and a share button. getView stores the post's link on the button's tag and sets this
 * adapter as the button's listener. onClick then reads the link back, and shareIt sends it through
 * the system share chooser. refresh swaps in a new list and redraws.
 */
package ru.tordeza.app.posts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.tordeza.app.R;

public class BlogAdapter extends BaseAdapter implements View.OnClickListener {

    List<Blog> blogs;
    private LayoutInflater mInflater;
    private Context context;
    private Blog blog;

    public BlogAdapter(Context context, List<Blog> objects) {
        this.context = context;
        this.blogs = objects;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (blogs != null) {
            return blogs.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return blogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View listItemView, ViewGroup parent) {
        BlogViewHolder holder;
        View root = listItemView;

        if (root == null) {
            root = mInflater.inflate(R.layout.listitem_blog, parent, false);
            holder = new BlogViewHolder();
            holder.title = root.findViewById(R.id.blogTitleTextView);
            holder.date = root.findViewById(R.id.blogDateTextView);
            holder.shareButton = root.findViewById(R.id.blogShare);
            // A focusable button inside a row would take focus and block the list's own item
            // clicks, so the button is made non-focusable.
            holder.shareButton.setFocusable(false);
            root.setTag(holder);
        } else {
            holder = (BlogViewHolder) root.getTag();
        }

        blog = blogs.get(position);

        holder.title.setText(blog.getTitle());
        holder.date.setText(parseDate(blog.getPubDate()));
        // The tag carries this row's link to onClick. It is rewritten on every bind because a
        // recycled row still holds the previous post's tag.
        holder.shareButton.setTag(blog.getLink());
        holder.shareButton.setOnClickListener(this);

        return root;
    }

    /**
     * Parses only the leading "EEE, dd MMM yyyy" part in English and ignores any trailing time
     * text, then rebuilds the date with Russian day and month names. For "Mon, 05 Mar 2018
     * 10:00:00 +0000", the day prints as 5 and the year as 2018. Returns an empty string when
     * parsing fails.
     */
    public String parseDate(String raw) {
        String newDate = "";

        try {
            Locale ru = new Locale("ru");
            Date oldDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).parse(raw);
            final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

            calendar.setTime(oldDate);

            newDate = new SimpleDateFormat("EEE", ru).format(calendar.getTime()) + ", "
                    + calendar.get(Calendar.DATE) + " "
                    + new SimpleDateFormat("MMM", ru).format(calendar.getTime()) + " "
                    + calendar.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    @Override
    public void onClick(View v) {
        shareIt((String) v.getTag());
    }

    private void shareIt(String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = null;

        try {
            // Percent-escapes in the link are decoded before sharing, so %20 becomes a space. Java
            // requires UTF-8 support, so this catch is not expected to run.
            shareBody = java.net.URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String shareTitle = this.context.getResources().getString(R.string.shareTitle);
        String shareHeader = this.context.getResources().getString(R.string.shareHeader);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        Intent sharingChooserIntent =
                Intent.createChooser(sharingIntent, shareHeader)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(sharingChooserIntent);
    }

    public void refresh(List<Blog> blogs) {
        this.blogs = blogs;
        notifyDataSetChanged();
    }
}
