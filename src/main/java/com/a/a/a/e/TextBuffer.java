package com.a.a.a.e;

import com.fasterxml.jackson.core.io.NumberInput;
import com.fasterxml.jackson.core.util.BufferRecycler;
import com.fasterxml.jackson.core.util.BufferRecycler.CharBufferType;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Growable text buffer that either shares a caller's char array, holds a
 * string, or collects text in a list of char segments.
 */
public final class TextBuffer
{
    /**
     * Shared empty result returned for empty contents, so callers must not write into it or expect
     * a distinct array each time.
     */
    final static char[] NO_CHARS = new char[0];
    // allocator used for the current segment, may be null
    private final BufferRecycler allocator;
    // shared input array
    private char[] inputBuffer;
    // start offset in the shared input, -1 when no input is shared
    private int inputStart;
    // length of the shared input
    private int inputLen;
    // completed segments
    private ArrayList<char[]> segments;
    // whether completed segments exist
    private boolean hasSegments = false;
    // total length of the completed segments
    private int segmentSize;
    // current segment
    private char[] currentSegment;
    // used size of the current segment
    private int currentSize;
    // cached contents as a string
    private String resultString;
    // cached contents as an array
    private char[] resultArray;
    
    public TextBuffer(final BufferRecycler allocator) {
        // With a null allocator, segments are plain arrays of at least 1000 chars and are never
        // handed back.
        this.allocator = allocator;
    }
    
    // Resets the buffer and hands the current segment back to the allocator.
    public void releaseBuffers() {
        // Without an allocator there is nowhere to return the segment, so it is kept for reuse.
        if (this.allocator == null) {
            this.resetWithEmpty();
        }
        else if (this.currentSegment != null) {
            // Empty first, so no state still points into the segment once it is handed back;
            // clearing currentSegment makes the next write allocate a fresh one.
            this.resetWithEmpty();
            final char[] curr = this.currentSegment;
            this.currentSegment = null;
            this.allocator.releaseCharBuffer(CharBufferType.TEXT_BUFFER, curr);
        }
    }
    
    // Empties the buffer.
    public void resetWithEmpty() {
        this.inputStart = -1;
        this.currentSize = 0;
        this.inputLen = 0;
        this.inputBuffer = null;
        this.resultString = null;
        this.resultArray = null;
        if (this.hasSegments) {
            this.clearSegments();
        }
    }
    
    // Makes the buffer share the given array range without copying it.
    public void resetWithShared(final char[] startChars, final int startOffset, final int size) {
        this.resultString = null;
        this.resultArray = null;
        // Nothing is copied, so the caller's range must stay unchanged while shared; the first
        // append copies it in through unshare(int).
        this.inputBuffer = startChars;
        this.inputStart = startOffset;
        this.inputLen = size;
        if (this.hasSegments) {
            this.clearSegments();
        }
    }
    
    // Empties the buffer and copies the given range into it.
    public void resetWithCopy(final char[] string, final int offset, final int len) {
        this.inputBuffer = null;
        this.inputStart = -1;
        this.inputLen = 0;
        this.resultString = null;
        this.resultArray = null;
        // clearSegments() keeps the current segment, so an existing one is reused here and only a missing one
        // is allocated.
        if (this.hasSegments) {
            this.clearSegments();
        }
        else if (this.currentSegment == null) {
            this.currentSegment = this.allocBuffer(len);
        }
        this.segmentSize = 0;
        this.currentSize = 0;
        this.append(string, offset, len);
    }
    
    // Replaces the contents with the given string.
    public void resetWithString(final String str) {
        this.inputBuffer = null;
        this.inputStart = -1;
        this.inputLen = 0;
        this.resultString = str;
        this.resultArray = null;
        if (this.hasSegments) {
            this.clearSegments();
        }
        this.currentSize = 0;
    }
    
    private char[] allocBuffer(final int needs) {
        // For example, asking for 10 chars without an allocator gives a 1000-char array.
        return (this.allocator != null) ? this.allocator.allocCharBuffer(CharBufferType.TEXT_BUFFER, needs) : new char[Math.max(needs, 1000)];
    }
    
    private void clearSegments() {
        this.hasSegments = false;
        // The list object is kept, so later segment storage does not reallocate it.
        this.segments.clear();
        this.segmentSize = 0;
        this.currentSize = 0;
    }
    
    // Length of the contents.
    public int size() {
        // Precedence is shared input, cached array, cached string, then segments; every reader
        // follows this same order.
        return (this.inputStart >= 0) ? this.inputLen : ((this.resultArray != null) ? this.resultArray.length : ((this.resultString != null) ? this.resultString.length() : (this.segmentSize + this.currentSize)));
    }
    
    // Offset of the contents in the array returned by getTextBuffer().
    public int getTextOffset() {
        return (this.inputStart >= 0) ? this.inputStart : 0;
    }
    
    // Array holding the contents, starting at getTextOffset().
    public char[] getTextBuffer() {
        char[] textBuffer;
        if (this.inputStart >= 0) {
            textBuffer = this.inputBuffer;
        }
        else if (this.resultArray != null) {
            textBuffer = this.resultArray;
        }
        else if (this.resultString != null) {
            // Converting also caches the array, so later calls return it unchanged until the
            // contents change.
            textBuffer = (this.resultArray = this.resultString.toCharArray());
        }
        else if (!this.hasSegments) {
            textBuffer = this.currentSegment;
        }
        else {
            // Several segments are merged into one cached array so one offset and length can
            // describe them.
            textBuffer = this.contentsAsArray();
        }
        return textBuffer;
    }
    
    // Contents as a string, cached.
    public String contentsAsString() {
        if (this.resultString == null) {
            if (this.resultArray != null) {
                this.resultString = new String(this.resultArray);
            }
            else if (this.inputStart >= 0) {
                if (this.inputLen < 1) {
                    return this.resultString = "";
                }
                this.resultString = new String(this.inputBuffer, this.inputStart, this.inputLen);
            }
            else {
                int len = this.segmentSize;
                final int len2 = this.currentSize;
                if (len == 0) {
                    this.resultString = ((len2 == 0) ? "" : new String(this.currentSegment, 0, len2));
                }
                else {
                    final StringBuilder sb = new StringBuilder(len + len2);
                    if (this.segments != null) {
                        // Stored segments are appended whole because they are full; only the
                        // current one is cut at currentSize.
                        for (int index = 0, sz = this.segments.size(); index < sz; ++index) {
                            final char[] curr = this.segments.get(index);
                            len = curr.length;
                            sb.append(curr, 0, len);
                        }
                    }
                    sb.append(this.currentSegment, 0, this.currentSize);
                    this.resultString = sb.toString();
                }
            }
        }
        return this.resultString;
    }
    
    // Contents as a single array, cached.
    public char[] contentsAsArray() {
        char[] result = this.resultArray;
        if (result == null) {
            this.resultArray = (result = this.buildResultArray());
        }
        return result;
    }
    
    public BigDecimal contentsAsDecimal() {
        if (this.resultArray != null) {
            return new BigDecimal(this.resultArray);
        }
        if (this.inputStart >= 0) {
            return new BigDecimal(this.inputBuffer, this.inputStart, this.inputLen);
        }
        if (this.segmentSize == 0) {
            return new BigDecimal(this.currentSegment, 0, this.currentSize);
        }
        return new BigDecimal(this.contentsAsArray());
    }
    
    public double contentsAsDouble() {
        return NumberInput.parseDouble(this.contentsAsString());
    }
    
    // Appends the given range, adding segments as needed.
    public void append(final char[] c, int start, int len) {
        // Shared input must be copied in first, or appending would write into the caller's array.
        if (this.inputStart >= 0) {
            this.unshare(len);
        }
        this.resultString = null;
        this.resultArray = null;
        final char[] curr = this.currentSegment;
        final int max = curr.length - this.currentSize;
        if (max >= len) {
            System.arraycopy(c, start, curr, this.currentSize, len);
            this.currentSize += len;
        }
        else {
            // Stored segments must be full, because segmentSize counts their whole length; so the current
            // one is filled to its end before expand(int) stores it.
            if (max > 0) {
                System.arraycopy(c, start, curr, this.currentSize, max);
                start += max;
                len -= max;
            }
            // Example: a 1000-char segment with currentSize 900 and 300 to append takes 100 here; expand(200)
            // then starts a 1500-char segment, which takes the other 200.
            do {
                this.expand(len);
                // The 262144 cap can leave a new segment shorter than len, so the loop repeats
                // until everything is copied.
                final int amount = Math.min(this.currentSegment.length, len);
                System.arraycopy(c, start, this.currentSegment, 0, amount);
                this.currentSize += amount;
                start += amount;
                len -= amount;
            } while (len > 0);
        }
    }
    
    // Current segment with room for at least one more char.
    public char[] getCurrentSegment() {
        if (this.inputStart >= 0) {
            this.unshare(1);
        }
        else {
            char[] curr = this.currentSegment;
            if (curr == null) {
                this.currentSegment = this.allocBuffer(0);
            }
            else if (this.currentSize >= curr.length) {
                this.expand(1);
            }
        }
        return this.currentSegment;
    }
    
    // Empties the buffer and returns the current segment.
    public char[] emptyAndGetCurrentSegment() {
        // The current segment survives the reset and is returned for direct writes; the caller
        // then records the used size through setCurrentLength(int).
        this.inputStart = -1;
        this.currentSize = 0;
        this.inputLen = 0;
        this.inputBuffer = null;
        this.resultString = null;
        this.resultArray = null;
        if (this.hasSegments) {
            this.clearSegments();
        }
        char[] curr = this.currentSegment;
        if (curr == null) {
            curr = this.allocBuffer(0);
            this.currentSegment = curr;
        }
        return curr;
    }
    
    public int getCurrentSegmentSize() {
        return this.currentSize;
    }
    
    /**
     * Trusted as is; it must not exceed the current segment's length.
     */
    public void setCurrentLength(final int size) {
        this.currentSize = size;
    }
    
    // Stores the full current segment and starts a new, larger one.
    public char[] finishCurrentSegment() {
        // Precondition: the current segment is full, since its whole length is added to segmentSize
        // whatever currentSize is.
        if (this.segments == null) {
            this.segments = new ArrayList<char[]>();
        }
        this.hasSegments = true;
        this.segments.add(this.currentSegment);
        final int oldLen = this.currentSegment.length;
        this.segmentSize += oldLen;
        // Growth is 1.5x, capped at 262144: 1000 becomes 1500, then 2250.
        int newLen = oldLen + (oldLen >> 1);
        if (newLen > 262144) {
            newLen = 262144;
        }
        final char[] next = this.charArray(newLen);
        this.currentSize = 0;
        return this.currentSegment = next;
    }
    
    // Replaces the current segment by a larger copy of it.
    public char[] expandCurrentSegment() {
        final char[] curr = this.currentSegment;
        final int len = curr.length;
        // Contents and currentSize are kept. Example: 1000 grows to 1500; exactly 262144 grows to 262145.
        int newLen = (len == 262144) ? 262145 : Math.min(262144, (len >> 1) + len);
        System.arraycopy(curr, 0, this.currentSegment = this.charArray(newLen), 0, len);
        return this.currentSegment;
    }
    
    @Override
    public String toString() {
        return this.contentsAsString();
    }
    
    // Copies the shared input into the current segment, leaving room for minLen more chars.
    private void unshare(final int minLen) {
        // Fields are cleared before copying, so afterwards inputStart is -1 and the buffer reads from its
        // own segments.
        final int len = this.inputLen;
        this.inputLen = 0;
        final char[] inputBuf = this.inputBuffer;
        this.inputBuffer = null;
        final int start = this.inputStart;
        this.inputStart = -1;
        final int needed = len + minLen;
        // The current segment is reused when big enough. Example: 50 shared chars with minLen 1
        // need 51.
        if (this.currentSegment == null || needed > this.currentSegment.length) {
            this.currentSegment = this.allocBuffer(needed);
        }
        if (len > 0) {
            System.arraycopy(inputBuf, start, this.currentSegment, 0, len);
        }
        this.segmentSize = 0;
        this.currentSize = len;
    }
    
    // Stores the current segment and starts a new one of at least minLen chars, capped at 262144.
    private void expand(final int minLen) {
        if (this.segments == null) {
            this.segments = new ArrayList<char[]>();
        }
        final char[] old = this.currentSegment;
        this.hasSegments = true;
        this.segments.add(old);
        this.segmentSize += old.length;
        final int oldLen = old.length;
        final int half = oldLen >> 1;
        // Grows by half the old length or by minLen, whichever is larger. Example: old 1000 with
        // minLen 700 gives 1700, because half is only 500.
        int newLen = oldLen + ((half >= minLen) ? half : minLen);
        if (newLen > 262144) {
            newLen = 262144;
        }
        final char[] next = this.charArray(newLen);
        this.currentSize = 0;
        this.currentSegment = next;
    }
    
    private char[] buildResultArray() {
        char[] result;
        if (this.resultString != null) {
            result = this.resultString.toCharArray();
        }
        else if (this.inputStart >= 0) {
            if (this.inputLen < 1) {
                // Empty shared input returns the shared empty array instead of allocating.
                return NO_CHARS;
            }
            result = this.charArray(this.inputLen);
            System.arraycopy(this.inputBuffer, this.inputStart, result, 0, this.inputLen);
        }
        else {
            final int size = this.size();
            if (size < 1) {
                return NO_CHARS;
            }
            int offset = 0;
            result = this.charArray(size);
            if (this.segments != null) {
                for (int index = 0, len = this.segments.size(); index < len; ++index) {
                    final char[] curr = this.segments.get(index);
                    final int currLen = curr.length;
                    System.arraycopy(curr, 0, result, offset, currLen);
                    offset += currLen;
                }
            }
            System.arraycopy(this.currentSegment, 0, result, offset, this.currentSize);
        }
        return result;
    }
    
    private char[] charArray(final int needs) {
        // Plain allocation; arrays from here are never handed to the allocator.
        return new char[needs];
    }
}
