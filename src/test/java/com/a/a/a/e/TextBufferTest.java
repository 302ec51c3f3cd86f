package com.a.a.a.e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TextBufferTest {

    @Test
    public void appendsPastOneSegment() {
        char[] part = new char[700];
        Arrays.fill(part, 'x');
        part[699] = 'y';
        j buffer = new j(new a_2());
        buffer.b("ab".toCharArray(), 0, 2);
        buffer.c(part, 0, part.length);
        buffer.c(part, 0, part.length);
        String expected = "ab" + new String(part) + new String(part);
        assertEquals(1402, buffer.c());
        assertEquals(expected, buffer.f());
        assertArrayEquals(expected.toCharArray(), buffer.g());
    }
}
