package com.google.a.b;

import com.google.a.a.t;

import java.util.Collection;

public final class a_2
{

  static final t a
      = t.a(", ").b("null");

  /**
   * Casts rather than copies: callers must pass a Collection, or a ClassCastException is thrown.
   */
  static <T> Collection<T> a(
      Iterable<T> iterable) {
    return (Collection<T>) iterable;
  }

}
