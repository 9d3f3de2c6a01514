package com.calvolia.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class Md5DigestTest {
    @Test
    public void digestOfATextMatchesTheJdk() throws Exception {
        for (String text : new String[] {"", "abc", "\u4e2d\u6587 \u00e9t\u00e9", new String(new char[200]).replace('\0', 'x')}) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes());
            assertEquals(text, String.format("%032X", new BigInteger(1, md5)), new Md5Digest().digestString(text).toUpperCase());
        }
    }
}
