// Stand-in for the library's obfuscated text joiner class com.google.a.a.t
// (joins parts with a separator, optionally writing a fixed text for null parts).
package com.google.a.a;

public class t {

  private final String separator;
  private final String nullText;

  private t(String separator, String nullText) {
    this.separator = separator;
    this.nullText = nullText;
  }

  public static t a(String separator) {
    return new t(y.a(separator), null);
  }

  public t b(String nullText) {
    return new t(separator, y.a(nullText));
  }
}
