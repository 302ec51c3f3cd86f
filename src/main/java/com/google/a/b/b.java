package com.google.a.b;

import com.google.a.a.y;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class b
{

  public static <E> ArrayList<E> a() {
    return new ArrayList();
  }

  public static <E> ArrayList<E> a(Iterable<? extends E> elements) {
    y.a(elements);

    // Collections are copied in one step by the ArrayList constructor. Other iterables are drained
    // through their iterator.
    return (elements instanceof Collection) ?
        new ArrayList((Collection   ) a_2.a(elements))
        : a(elements.iterator());
  }

  /**
   * Consumes the iterator, which is exhausted on return.
   */
  public static <E> ArrayList<E> a(Iterator<? extends E> elements) {
    y.a(elements);

    ArrayList<E> list = a();
    while (elements.hasNext()) {
      list.add(elements.next());
    }
    return list;
  }

}
