/*
 * Checks Lists.newArrayList with two kinds of source. From a collection, it must produce an equal
 * but distinct list. From an iterator, it must copy every element and leave the iterator used up.
 */
package com.google.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ListCopyTest {

    @Test
    public void copiesCollectionsAndDrainsIterators() {
        // The null in the middle checks that nulls are copied and keep their position.
        List<String> source = Arrays.asList("a", null, "c");
        ArrayList<String> copy = Lists.newArrayList(source);
        assertEquals(source, copy);
        // The copy must be a new list, not the source returned as-is.
        assertNotSame(source, copy);

        Iterator<String> iterator = source.iterator();
        assertEquals(source, Lists.newArrayList(iterator));
        // The iterator overload must read the iterator to its end.
        assertFalse(iterator.hasNext());
    }
}
