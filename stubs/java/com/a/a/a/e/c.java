// Stand-in for the library's obfuscated buffer-kind enum com.a.a.a.e.c.
package com.a.a.a.e;

public enum c {
  TEXT_BUFFER
}
