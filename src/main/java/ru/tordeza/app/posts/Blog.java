package ru.tordeza.app.posts;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One item of the feed. The item's other elements are skipped, as GetBlogPosts reads non-strictly.
 */
@Root(name = "item", strict = false)
public class Blog {

    @Element(name = "title")
    String title;

    @Element(name = "link")
    String link;

    @Element(name = "pubDate")
    String pubDate;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }
}
