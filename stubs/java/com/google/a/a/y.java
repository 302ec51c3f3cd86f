// Stand-in for the library's obfuscated precondition class com.google.a.a.y (null check).
package com.google.a.a;

public final class y {

  private y() {
  }

  public static <T> T a(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
