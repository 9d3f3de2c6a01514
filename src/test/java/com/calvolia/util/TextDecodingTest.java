package com.calvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TextDecodingTest {
    @Test
    public void urlDecoderDecodesPercentEscapesAsUtf8() {
        assertEquals("a b/\u4e2d", UrlDecoder.decode("a%20b%2F%E4%B8%AD"));
        // Reserved escapes stay as written when asked; a cut escape gives null.
        assertEquals("k%3Dv x", UrlDecoder.decode("k%3Dv%20x", true, false, false));
        assertNull(UrlDecoder.decode("abc%4"));
    }

    @Test
    public void utf8DecoderReadsOneToThreeByteSequences() {
        byte[] bytes = "x\u00e9\u4e2d".getBytes(StandardCharsets.UTF_8);
        assertEquals("x\u00e9\u4e2d", Utf8Decoder.decode(bytes, 0, bytes.length));
        assertEquals("\u00e9", Utf8Decoder.decode(bytes, 1, 2));
        assertEquals("?", Utf8Decoder.decode(new byte[] {(byte) 0x80}, 0, 1));
    }

    @Test
    public void bomDetectingReaderPicksTheCharsetOfTheMark() throws IOException {
        assertEquals("\u4e2dA", read(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xE4, (byte) 0xB8, (byte) 0xAD, 'A'}, "ISO-8859-1"));
        assertEquals("Hi", read(new byte[] {(byte) 0xFF, (byte) 0xFE, 'H', 0, 'i', 0}, "UTF-8"));
        assertEquals("Hi", read(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, 'H', 0, 'i'}, "UTF-8"));
        // No mark: the default charset reads every byte.
        assertEquals("\u00e9t\u00e9", read(new byte[] {(byte) 0xE9, 't', (byte) 0xE9}, "ISO-8859-1"));
    }

    private static String read(byte[] bytes, String charset) throws IOException {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new BomDetectingReader(new ByteArrayInputStream(bytes), charset)) {
            char[] buffer = new char[16];
            for (int n; (n = reader.read(buffer, 0, buffer.length)) > 0; ) text.append(buffer, 0, n);
        }
        return text.toString();
    }
}
