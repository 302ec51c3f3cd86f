/*
 * Downloads a feed once, in the constructor, and parses the stored text into posts on each
 * getBlogPosts call. The text is held in a StringReader that is rewound before every read. If the
 * download fails, the reader stays null, and getBlogPosts ends in its null result.
 */
package ru.tordeza.app.posts;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GetBlogPosts {

    OkHttpClient client = new OkHttpClient();
    Serializer serializer;
    Reader reader;
    String feedXml;
    RSS rss;

    public GetBlogPosts() {
        try {
            feedXml = this.retrieve("http://news-site.example/feed");
            serializer = new Persister();
            reader = new StringReader(feedXml);
        } catch (Exception e) {
            Log.d("EXAMPLESITE", "Error: " + e);
        }
    }

    /**
     * Parses the text fetched by the constructor, from its start on each call. Returns null when
     * the feed could not be fetched or read.
     */
    public List<Blog> getBlogPosts() {
        try {
            // A fresh empty RSS is set first, so a failed read still leaves a non-null object
            // whose null channel yields null below.
            rss = new RSS();
            reader.reset();
            // Non-strict reading skips any feed elements that the mapped classes do not declare.
            rss = serializer.read(RSS.class, reader, false);
            Log.d("EXAMPLESITE", rss.toString());
        } catch (Exception e) {
            Log.d("EXAMPLESITE", "Error: " + e);
        }

        return rss.mChannel == null ? null : rss.mChannel.item;
    }

    public String retrieve(String url) {
        Request request = new Request.Builder().url(url).build();
        String content = null;

        try {
            // execute() blocks the calling thread until the response arrives; on IOException the
            // method returns null.
            content = client.newCall(request).execute().body().string();
        } catch (IOException e) {
            Log.w(getClass().getSimpleName(), "Error for URL "+url, e);
        }

        return(content);
    }
}
