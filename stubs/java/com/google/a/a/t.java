// Stand-in for the library's obfuscated text joiner class com.google.a.a.t
// (joins parts with a separator, optionally writing a fixed text for null parts).
package com.google.a.a;

import java.util.Iterator;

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

  public String a(Iterable<?> parts) {
    StringBuilder sb = new StringBuilder();
    Iterator<?> it = parts.iterator();
    while (it.hasNext()) {
      Object part = it.next();
      if (part == null && nullText == null) {
        throw new NullPointerException("null part and no null text");
      }
      sb.append(part == null ? nullText : part.toString());
      if (it.hasNext()) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }
}
