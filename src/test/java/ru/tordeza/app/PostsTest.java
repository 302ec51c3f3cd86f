/*
 * Drives the posts tab of the app under Robolectric. The feed comes from the folder named by the
 * stubs.data property, and a missing folder makes a load fail. A fresh AppDriver is made for each
 * test, and tearDown clears the property so that a test that broke the feed does not affect later
 * tests. The tests check the listed posts, pull-to-refresh, how the tab behaves when a reload
 * fails, opening a post in OpenEntry and sharing it, and the Russian date text.
 */
package ru.tordeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.tordeza.app.posts.BlogAdapter;
import ru.tordeza.app.posts.GetBlogPosts;
import ru.tordeza.app.posts.OpenEntry;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.data");
    }

    private ListView postsList() {
        // Launches a new activity on every call, so a second call in one test sees a fresh first
        // load rather than the existing screen.
        return app.launch(null).findViewById(R.id.list);
    }

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException rather
     * than an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postsTabListsTheFeedAndReloadsOnPull() throws Exception {
        ListView list = postsList();
        assertEquals(3, list.getCount());
        // A null convertView makes the adapter inflate a new row, so nothing is reused between
        // positions.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Расписание богослужений на Рождество", text(row, R.id.blogTitleTextView));
        // Same weekday, day and abbreviated-month form that parseDate produces at 131.
        assertEquals("пн, 14 дек. 2026", text(row, R.id.blogDateTextView));
        assertEquals("Начались занятия воскресной школы",
                text(list.getAdapter().getView(2, null, list), R.id.blogTitleTextView));

        // Assumes the layout puts the ListView directly inside the SwipeRefreshLayout; otherwise
        // this cast throws.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        ListAdapter before = list.getAdapter();
        app.pull(refresh);
        // A successful reload installs a new adapter object instead of changing the old one's
        // data; the refresh indicator must also be cleared afterwards.
        assertNotSame(before, list.getAdapter());
        assertEquals(3, list.getCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void unreachableFeedLeavesTheTabAsItWas() throws Exception {
        ListView list = postsList();
        // Set only after the first load succeeded, so the following pull is the first read that
        // fails.
        System.setProperty("stubs.data", "no-such-folder");
        app.pull((SwipeRefreshLayout) list.getParent());
        // The failed reload keeps the three old rows, and they stay clickable; the row view is
        // null here, so the click handler must take the link from the position.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 2, 2);
        assertEquals("http://news-site.example/2026/12/voskresnaya-shkola/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("post_url"));

        // A new launch while the feed is unreachable gives an empty list rather than a crash.
        assertEquals(0, postsList().getCount());
    }

    @Test
    public void loaderReadsItsFeedAgainAndGivesNullWhenItFails() {
        GetBlogPosts loader = new GetBlogPosts();
        // Two calls on one loader both give three posts, so the loader can be reused for a second
        // read.
        assertEquals(3, loader.getBlogPosts().size());
        assertEquals(3, loader.getBlogPosts().size());
        System.setProperty("stubs.data", "no-such-folder");
        // Failure is reported as null, not as an empty list, so callers must check for null before
        // building an adapter.
        assertNull(new GetBlogPosts().getBlogPosts());
    }

    @Test
    public void tappingAPostOpensItWithProgressAndBack() {
        ListView list = postsList();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenEntry.class.getName(), intent.getComponent().getClassName());
        // The link OpenEntry receives keeps the percent-encoded form, while the share test at 125
        // expects the decoded form of the second post's link.
        String link = "http://news-site.example/2026/12/%D0%BF%D0%BE%D1%81%D1%82-%D0%B8-%D0%BC%D0%BE%D0%BB%D0%B8%D1%82%D0%B2%D0%B0/";
        assertEquals(link, intent.getStringExtra("post_url"));

        // setup() runs the activity through create, start and resume, so the WebView has been
        // given the URL by the time of the check.
        OpenEntry entry = Robolectric.buildActivity(OpenEntry.class, intent).setup().get();
        WebView web = entry.findViewById(R.id.webView);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        View bar = entry.findViewById(R.id.progressBar);
        // At 40 percent the bar shows the value and stays visible; at 100 it is hidden with GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) bar).getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // The on-screen back button finishes the activity itself.
        entry.findViewById(R.id.back).performClick();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareButtonSendsTheDecodedLink() {
        ListView list = postsList();
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.blogShare).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent inside EXTRA_INTENT, so the link is read from
        // there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://news-site.example/2026/12/пост-и-молитва/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void parseDateGivesRussianDateOrEmptyText() {
        // parseDate needs no posts, so a null list is enough here.
        BlogAdapter adapter = new BlogAdapter(RuntimeEnvironment.getApplication(), null);
        // Takes an RFC 822-style date and gives a Russian weekday, the day without a leading zero,
        // an abbreviated month and the year; 01 Dec becomes 1 дек.
        assertEquals("вт, 1 дек. 2026", adapter.parseDate("Tue, 01 Dec 2026 09:15:00 +0000"));
        // Text that does not match the expected form gives an empty string rather than an
        // exception.
        assertEquals("", adapter.parseDate("1 December 2026"));
    }
}
