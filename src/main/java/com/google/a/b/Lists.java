/*
 * Builds mutable ArrayLists that are empty, copied from an Iterable, or drained from an Iterator.
 * A Collection goes straight to the ArrayList copy constructor, and any other Iterable is read
 * through the Iterator overload.
 */
package com.google.a.b;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class Lists
{

  public static <E> ArrayList<E> newArrayList() {
    return new ArrayList<E>();
  }

  public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
    Preconditions.checkNotNull(elements);

    return (elements instanceof Collection) ?
        new ArrayList<E>(Collections2.cast(elements))
        : newArrayList(elements.iterator());
  }

  public static <E> ArrayList<E> newArrayList(Iterator<? extends E> elements) {
    Preconditions.checkNotNull(elements);

    ArrayList<E> list = newArrayList();
    // Consumes the iterator, adding elements in iteration order; an exhausted iterator gives an
    // empty list.
    while (elements.hasNext()) {
      list.add(elements.next());
    }
    return list;
  }

}
