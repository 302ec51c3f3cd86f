/*
 * Maps the feed's channel element; its repeated child elements fill item directly, with no
 * wrapping list element.
 */
package ru.tordeza.app.posts;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Channel {

    @ElementList(inline=true)
    public List<Blog> item;

}
