// Stand-in for the library's obfuscated number parser class com.a.a.a.b.h.
package com.a.a.a.b;

public final class h {

  private h() {
  }

  public static double a(String text) {
    return Double.parseDouble(text.trim());
  }
}
