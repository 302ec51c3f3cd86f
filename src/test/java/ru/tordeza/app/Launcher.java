/*
 * Launches the main activity with its real background threads, polls until the playlists hold at
 * least two rows and the posts at least one, and then visits every tab in turn. For each tab it
 * selects the tab, prints the text of each row of that tab's list, waits about one more second for
 * late deliveries, and renders the window into a PNG. NATIVE graphics mode makes the Canvas draw
 * real pixels, so the images show the screen.
 */
package ru.tordeza.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.LocalServer;

/**
 * The start, not a test (the default test run leaves it out): launches the app as Android would,
 * against the local server, prints what each tab shows and writes target/tab-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        ImamAliRUActivity activity = Robolectric.buildActivity(ImamAliRUActivity.class).setup().get();
        ListView playlists = activity.findViewById(R.id.playlistListView);
        ListView posts = activity.findViewById(R.id.list);
        TextView featured = activity.findViewById(R.id.userPlaylistHeaderTitleTextView);
        // The loads run on background threads; the main looper delivers their results.
        for (int i = 0; i < 200 && (playlists.getCount() < 2 || posts.getCount() == 0); i++) {
            pause();
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            tabs.getTabAt(t).select();
            // Idling after the selection lets the pager switch and the new page lay out before its
            // list is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== Tab " + t + ": " + tabs.getTabAt(t).getText());
            if (t == 0) {
                System.out.println("Latest video: " + featured.getText());
            }
            // Tab 0 maps to the playlists, tab 1 to the posts, and any other tab to the about
            // list.
            print(t == 0 ? playlists : t == 1 ? posts : (ListView) activity.findViewById(R.id.listView));
            for (int k = 0; k < 10; k++) {
                pause();
            }
            View root = activity.getWindow().getDecorView();
            // The decor view must already be measured, because createBitmap throws if the width or
            // height is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream throws if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/tab-" + t + ".png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Lets the background threads work for a while, and the clock run, so that delayed messages
     * such as Picasso's batched deliveries go out.
     */
    private static void pause() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void print(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter prints nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh, unattached row for each
            // position.
            View row = adapter.getView(i, null, list);
            StringBuilder line = new StringBuilder();
            collect(row, line);
            // trim drops the two trailing spaces that collect adds after the last text.
            System.out.println("  " + line.toString().trim());
        }
    }

    private static void collect(View view, StringBuilder line) {
        // The TextView check comes before the ViewGroup check, so buttons and other TextView
        // subclasses give their text. Views that are neither, such as images, add nothing.
        if (view instanceof TextView) {
            line.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), line);
            }
        }
    }
}
