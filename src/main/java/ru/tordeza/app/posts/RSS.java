/*
 * Root of a parsed feed, holding its required channel element.
 */
package ru.tordeza.app.posts;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RSS {

    @Element(name="channel")
    public Channel mChannel;

}
