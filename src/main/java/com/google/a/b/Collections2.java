/*
 * Holds a shared joiner that separates items with ", " and writes null as "null", plus a cast from
 * Iterable to Collection.
 */
package com.google.a.b;

import com.google.common.base.Joiner;

import java.util.Collection;

public final class Collections2
{

  static final Joiner STANDARD_JOINER
      = Joiner.on(", ").useForNull("null");

  static <T> Collection<T> cast(
      Iterable<T> iterable) {
    return (Collection<T>) iterable;
  }

}
