/*
 * Checks that TextBuffer keeps its content whole when appends grow it well beyond its first chunk.
 * It starts from a two-character copy, appends two 700-character arrays, and compares the size,
 * the string form and the array form with the plain concatenation.
 */
package com.a.a.a.e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.util.BufferRecycler;

import java.util.Arrays;

import org.junit.Test;

public class TextBufferTest {

    @Test
    public void appendsPastOneSegment() {
        char[] part = new char[700];
        Arrays.fill(part, 'x');
        // Ending each part with 'y' makes a lost or shifted character at the joins show up in the
        // comparison.
        part[699] = 'y';
        TextBuffer buffer = new TextBuffer(new BufferRecycler());
        buffer.resetWithCopy("ab".toCharArray(), 0, 2);
        buffer.append(part, 0, part.length);
        buffer.append(part, 0, part.length);
        String expected = "ab" + new String(part) + new String(part);
        // The expected size is 2 + 700 + 700 = 1402.
        assertEquals(1402, buffer.size());
        assertEquals(expected, buffer.contentsAsString());
        assertArrayEquals(expected.toCharArray(), buffer.contentsAsArray());
    }
}
