package com.a.a.a.e;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Growable text buffer that either shares a caller's char array, holds a
 * string, or collects text in a list of char segments.
 */
public final class j
{
    /**
     * Shared empty result returned for empty contents, so callers must not write into it or expect
     * a distinct array each time.
     */
    final static char[] a = new char[0];
    // allocator used for the current segment, may be null
    private final a_2 b;
    // shared input array
    private char[] c_3;
    // start offset in the shared input, -1 when no input is shared
    private int d;
    // length of the shared input
    private int e;
    // completed segments
    private ArrayList<char[]> f;
    // whether completed segments exist
    private boolean g = false;
    // total length of the completed segments
    private int h_2;
    // current segment
    private char[] i;
    // used size of the current segment
    private int j;
    // cached contents as a string
    private String k;
    // cached contents as an array
    private char[] l;
    
    public j(final a_2 allocator) {
        // With a null allocator, segments are plain arrays of at least 1000 chars and are never
        // handed back.
        this.b = allocator;
    }
    
    // Resets the buffer and hands the current segment back to the allocator.
    public void a() {
        // Without an allocator there is nowhere to return the segment, so it is kept for reuse.
        if (this.b == null) {
            this.b();
        }
        else if (this.i != null) {
            // Empty first, so no state still points into the segment once it is handed back;
            // clearing i makes the next write allocate a fresh one.
            this.b();
            final char[] curr = this.i;
            this.i = null;
            this.b.a(c.TEXT_BUFFER, curr);
        }
    }
    
    // Empties the buffer.
    public void b() {
        this.d = -1;
        this.j = 0;
        this.e = 0;
        this.c_3 = null;
        this.k = null;
        this.l = null;
        if (this.g) {
            this.o();
        }
    }
    
    // Makes the buffer share the given array range without copying it.
    public void a(final char[] startChars, final int startOffset, final int size) {
        this.k = null;
        this.l = null;
        // Nothing is copied, so the caller's range must stay unchanged while shared; the first
        // append copies it in through c(int).
        this.c_3 = startChars;
        this.d = startOffset;
        this.e = size;
        if (this.g) {
            this.o();
        }
    }
    
    // Empties the buffer and copies the given range into it.
    public void b(final char[] string, final int offset, final int len) {
        this.c_3 = null;
        this.d = -1;
        this.e = 0;
        this.k = null;
        this.l = null;
        // o() keeps the current segment, so an existing one is reused here and only a missing one
        // is allocated.
        if (this.g) {
            this.o();
        }
        else if (this.i == null) {
            this.i = this.b(len);
        }
        this.h_2 = 0;
        this.j = 0;
        this.c(string, offset, len);
    }
    
    // Replaces the contents with the given string.
    public void a(final String str) {
        this.c_3 = null;
        this.d = -1;
        this.e = 0;
        this.k = str;
        this.l = null;
        if (this.g) {
            this.o();
        }
        this.j = 0;
    }
    
    private char[] b(final int needs) {
        // For example, asking for 10 chars without an allocator gives a 1000-char array.
        return (this.b != null) ? this.b.a(c.TEXT_BUFFER, needs) : new char[Math.max(needs, 1000)];
    }
    
    private void o() {
        this.g = false;
        // The list object is kept, so later segment storage does not reallocate it.
        this.f.clear();
        this.h_2 = 0;
        this.j = 0;
    }
    
    // Length of the contents.
    public int c() {
        // Precedence is shared input, cached array, cached string, then segments; every reader
        // follows this same order.
        return (this.d >= 0) ? this.e : ((this.l != null) ? this.l.length : ((this.k != null) ? this.k.length() : (this.h_2 + this.j)));
    }
    
    // Offset of the contents in the array returned by e().
    public int d() {
        return (this.d >= 0) ? this.d : 0;
    }
    
    // Array holding the contents, starting at d().
    public char[] e() {
        char[] textBuffer;
        if (this.d >= 0) {
            textBuffer = this.c_3;
        }
        else if (this.l != null) {
            textBuffer = this.l;
        }
        else if (this.k != null) {
            // Converting also caches the array, so later calls return it unchanged until the
            // contents change.
            textBuffer = (this.l = this.k.toCharArray());
        }
        else if (!this.g) {
            textBuffer = this.i;
        }
        else {
            // Several segments are merged into one cached array so one offset and length can
            // describe them.
            textBuffer = this.g();
        }
        return textBuffer;
    }
    
    // Contents as a string, cached.
    public String f() {
        if (this.k == null) {
            if (this.l != null) {
                this.k = new String(this.l);
            }
            else if (this.d >= 0) {
                if (this.e < 1) {
                    return this.k = "";
                }
                this.k = new String(this.c_3, this.d, this.e);
            }
            else {
                int len = this.h_2;
                final int len2 = this.j;
                if (len == 0) {
                    this.k = ((len2 == 0) ? "" : new String(this.i, 0, len2));
                }
                else {
                    final StringBuilder sb = new StringBuilder(len + len2);
                    if (this.f != null) {
                        // Stored segments are appended whole because they are full; only the
                        // current one is cut at j.
                        for (int index = 0, sz = this.f.size(); index < sz; ++index) {
                            final char[] curr = this.f.get(index);
                            len = curr.length;
                            sb.append(curr, 0, len);
                        }
                    }
                    sb.append(this.i, 0, this.j);
                    this.k = sb.toString();
                }
            }
        }
        return this.k;
    }
    
    // Contents as a single array, cached.
    public char[] g() {
        char[] result = this.l;
        if (result == null) {
            this.l = (result = this.p());
        }
        return result;
    }
    
    public BigDecimal h() {
        if (this.l != null) {
            return new BigDecimal(this.l);
        }
        if (this.d >= 0) {
            return new BigDecimal(this.c_3, this.d, this.e);
        }
        if (this.h_2 == 0) {
            return new BigDecimal(this.i, 0, this.j);
        }
        return new BigDecimal(this.g());
    }
    
    public double i() {
        return com.a.a.a.b.h.a(this.f());
    }
    
    // Appends the given range, adding segments as needed.
    public void c(final char[] c, int start, int len) {
        // Shared input must be copied in first, or appending would write into the caller's array.
        if (this.d >= 0) {
            this.c(len);
        }
        this.k = null;
        this.l = null;
        final char[] curr = this.i;
        final int max = curr.length - this.j;
        if (max >= len) {
            System.arraycopy(c, start, curr, this.j, len);
            this.j += len;
        }
        else {
            // Stored segments must be full, because h_2 counts their whole length; so the current
            // one is filled to its end before d() stores it.
            if (max > 0) {
                System.arraycopy(c, start, curr, this.j, max);
                start += max;
                len -= max;
            }
            // Example: a 1000-char segment with j 900 and 300 to append takes 100 here; d(200)
            // then starts a 1500-char segment, which takes the other 200.
            do {
                this.d(len);
                // The 262144 cap can leave a new segment shorter than len, so the loop repeats
                // until everything is copied.
                final int amount = Math.min(this.i.length, len);
                System.arraycopy(c, start, this.i, 0, amount);
                this.j += amount;
                start += amount;
                len -= amount;
            } while (len > 0);
        }
    }
    
    // Current segment with room for at least one more char.
    public char[] j() {
        if (this.d >= 0) {
            this.c(1);
        }
        else {
            char[] curr = this.i;
            if (curr == null) {
                this.i = this.b(0);
            }
            else if (this.j >= curr.length) {
                this.d(1);
            }
        }
        return this.i;
    }
    
    // Empties the buffer and returns the current segment.
    public char[] k() {
        // The current segment survives the reset and is returned for direct writes; the caller
        // then records the used size through a(int).
        this.d = -1;
        this.j = 0;
        this.e = 0;
        this.c_3 = null;
        this.k = null;
        this.l = null;
        if (this.g) {
            this.o();
        }
        char[] curr = this.i;
        if (curr == null) {
            curr = this.b(0);
            this.i = curr;
        }
        return curr;
    }
    
    public int l() {
        return this.j;
    }
    
    /**
     * Trusted as is; it must not exceed the current segment's length.
     */
    public void a(final int size) {
        this.j = size;
    }
    
    // Stores the full current segment and starts a new, larger one.
    public char[] m() {
        // Precondition: the current segment is full, since its whole length is added to h_2
        // whatever j is.
        if (this.f == null) {
            this.f = new ArrayList<char[]>();
        }
        this.g = true;
        this.f.add(this.i);
        final int oldLen = this.i.length;
        this.h_2 += oldLen;
        // Growth is 1.5x, capped at 262144: 1000 becomes 1500, then 2250.
        int newLen = oldLen + (oldLen >> 1);
        if (newLen > 262144) {
            newLen = 262144;
        }
        final char[] next = this.e(newLen);
        this.j = 0;
        return this.i = next;
    }
    
    // Replaces the current segment by a larger copy of it.
    public char[] n() {
        final char[] curr = this.i;
        final int len = curr.length;
        // Contents and j are kept. Example: 1000 grows to 1500; exactly 262144 grows to 262145.
        int newLen = (len == 262144) ? 262145 : Math.min(262144, (len >> 1) + len);
        System.arraycopy(curr, 0, this.i = this.e(newLen), 0, len);
        return this.i;
    }
    
    @Override
    public String toString() {
        return this.f();
    }
    
    // Copies the shared input into the current segment, leaving room for minLen more chars.
    private void c(final int minLen) {
        // Fields are cleared before copying, so afterwards d is -1 and the buffer reads from its
        // own segments.
        final int len = this.e;
        this.e = 0;
        final char[] inputBuf = this.c_3;
        this.c_3 = null;
        final int start = this.d;
        this.d = -1;
        final int needed = len + minLen;
        // The current segment is reused when big enough. Example: 50 shared chars with minLen 1
        // need 51.
        if (this.i == null || needed > this.i.length) {
            this.i = this.b(needed);
        }
        if (len > 0) {
            System.arraycopy(inputBuf, start, this.i, 0, len);
        }
        this.h_2 = 0;
        this.j = len;
    }
    
    // Stores the current segment and starts a new one of at least minLen chars, capped at 262144.
    private void d(final int minLen) {
        if (this.f == null) {
            this.f = new ArrayList<char[]>();
        }
        final char[] old = this.i;
        this.g = true;
        this.f.add(old);
        this.h_2 += old.length;
        final int oldLen = old.length;
        final int half = oldLen >> 1;
        // Grows by half the old length or by minLen, whichever is larger. Example: old 1000 with
        // minLen 700 gives 1700, because half is only 500.
        int newLen = oldLen + ((half >= minLen) ? half : minLen);
        if (newLen > 262144) {
            newLen = 262144;
        }
        final char[] next = this.e(newLen);
        this.j = 0;
        this.i = next;
    }
    
    private char[] p() {
        char[] result;
        if (this.k != null) {
            result = this.k.toCharArray();
        }
        else if (this.d >= 0) {
            if (this.e < 1) {
                // Empty shared input returns the shared empty array instead of allocating.
                return a;
            }
            result = this.e(this.e);
            System.arraycopy(this.c_3, this.d, result, 0, this.e);
        }
        else {
            final int size = this.c();
            if (size < 1) {
                return a;
            }
            int offset = 0;
            result = this.e(size);
            if (this.f != null) {
                for (int index = 0, len = this.f.size(); index < len; ++index) {
                    final char[] curr = this.f.get(index);
                    final int currLen = curr.length;
                    System.arraycopy(curr, 0, result, offset, currLen);
                    offset += currLen;
                }
            }
            System.arraycopy(this.i, 0, result, offset, this.j);
        }
        return result;
    }
    
    private char[] e(final int needs) {
        // Plain allocation; arrays from here are never handed to the allocator.
        return new char[needs];
    }
}
