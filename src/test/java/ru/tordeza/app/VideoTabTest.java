/*
 * Drives the video tab of the app under Robolectric. setUp launches the main activity through
 * AppDriver, and it is shared by every test except the last. The tests check the latest-video
 * header and the playlist list, refresh, and what stays on screen when the youtube.rootUrl
 * property points at an unreachable port. They also cover opening a playlist into VideoFragment
 * and going back to PlaylistFragment, taps that start the Youtube activity with a VIDEO_ID extra,
 * and the embed URL that activity loads. tearDown sets the root URL back, rather than clearing it,
 * so later tests reach the server again.
 */
package ru.tordeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.tordeza.app.video.Youtube;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private AppDriver app;
    private ImamAliRUActivity activity;

    @Before
    public void setUp() {
        app = new AppDriver();
        activity = app.launch(null);
    }

    @After
    public void tearDown() {
        System.setProperty("youtube.rootUrl", "http://localhost/");
    }

    private static String text(ListView list, int position) {
        // Each playlist and video row is itself a TextView, unlike the post rows, which hold
        // several views.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void videoTabShowsLatestVideoAndPlaylistsAndReloads() throws Exception {
        TextView latest = activity.findViewById(R.id.userPlaylistHeaderTitleTextView);
        // The header shows the newest upload; the server orders the uploads playlist by
        // publishedAt, newest first.
        assertEquals("Беседа 7. Притча о сеятеле", latest.getText().toString());
        ImageView thumb = activity.findViewById(R.id.userPlaylistHeaderThumbImageView);
        // A non-null drawable shows the thumbnail download finished and was set on the header.
        assertTrue(thumb.getDrawable() != null);
        ListView playlists = activity.findViewById(R.id.playlistListView);
        assertEquals(4, playlists.getCount());
        assertEquals("Беседы о Евангелии", text(playlists, 1));
        assertEquals("Ответы на вопросы", text(playlists, 3));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) playlists.getParent();
        ListAdapter before = playlists.getAdapter();
        app.pull(refresh);
        // A successful pull replaces the adapter with a new object.
        assertNotSame(before, playlists.getAdapter());

        // With the server out of reach, the tab keeps what it shows.
        System.setProperty("youtube.rootUrl", "http://localhost:9/");
        before = playlists.getAdapter();
        app.pull(refresh);
        // A failed pull keeps the same adapter object, its four rows and the header title.
        assertSame(before, playlists.getAdapter());
        assertEquals(4, playlists.getCount());
        assertEquals("Беседа 7. Притча о сеятеле", latest.getText().toString());
    }

    @Test
    public void playlistTapShowsItsVideosAndBackReturns() {
        ListView playlists = activity.findViewById(R.id.playlistListView);
        // Taps position 2; app.finishLoads() is called before each check that depends on a tap's
        // result.
        playlists.performItemClick(null, 2, 0);
        app.finishLoads();
        // The tap swaps fragment_container over to a VideoFragment showing the chosen playlist's
        // title and videos.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VideoFragment);
        TextView title = activity.findViewById(R.id.videoPlaylistTitle);
        assertEquals("Лекции по истории Церкви", title.getText().toString());
        ListView videos = activity.findViewById(R.id.videosListView);
        assertEquals(7, videos.getCount());
        assertEquals("Лекция 7. Апостольский век", text(videos, 0));

        // Back returns the container to a PlaylistFragment, and the list is looked up again
        // because its view may have been recreated.
        activity.onBackPressed();
        app.finishLoads();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PlaylistFragment);
        assertEquals(4, ((ListView) activity.findViewById(R.id.playlistListView)).getCount());
    }

    @Test
    public void videoAndHeaderTapsPlayTheirVideo() {
        ListView playlists = activity.findViewById(R.id.playlistListView);
        ((View) activity.findViewById(R.id.featuredVideoHeader).getParent()).performClick();
        Intent latest = nextStarted();
        assertEquals(Youtube.class.getName(), latest.getComponent().getClassName());
        assertEquals("RHqsmLVnAaM", latest.getStringExtra("VIDEO_ID"));

        // Opens the playlist at position 3 and then taps its second video.
        playlists.performItemClick(null, 3, 0);
        app.finishLoads();
        ListView videos = activity.findViewById(R.id.videosListView);
        videos.performItemClick(null, 1, 0);
        Intent play = nextStarted();
        assertEquals("hb7qZIkZXGc", play.getStringExtra("VIDEO_ID"));

        Youtube youtube = Robolectric.buildActivity(Youtube.class, play).setup().get();
        // The Youtube activity's content is a WebView placed as the first child of the content
        // view.
        WebView web = (WebView) ((ViewGroup) youtube.findViewById(android.R.id.content)).getChildAt(0);
        // The player page is the embed URL for the id, with autoplay=1 appended.
        assertEquals("https://www.youtube.com/embed/hb7qZIkZXGc?autoplay=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void headerTapBeforeTheLoadPlaysNothing() {
        // Built directly rather than through app.launch; the test expects no latest video to be
        // known yet, so a header tap starts no activity.
        ImamAliRUActivity loading = Robolectric.buildActivity(ImamAliRUActivity.class).setup().get();
        ((View) loading.findViewById(R.id.featuredVideoHeader).getParent()).performClick();
        assertNull(nextStarted());
    }
}
