// Stand-in for the library's obfuscated char-array recycler com.a.a.a.e.a_2
// (hands out and takes back char buffers by kind).
package com.a.a.a.e;

public class a_2 {

  private final char[][] buffers = new char[c.values().length][];

  public a_2() {
  }

  public char[] a(c kind, int minSize) {
    int i = kind.ordinal();
    char[] buffer = buffers[i];
    if (buffer != null && buffer.length >= minSize) {
      buffers[i] = null;
      return buffer;
    }
    return new char[Math.max(minSize, 1000)];
  }

  public void a(c kind, char[] buffer) {
    buffers[kind.ordinal()] = buffer;
  }
}
