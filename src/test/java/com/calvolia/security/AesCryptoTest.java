package com.calvolia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesCryptoTest {
    @Test
    public void textComesBackFromItsHexCipherText() throws Exception {
        String key = "0123456789abcdef";
        String cipher = AesCrypto.encrypt("\u4e2d\u6587 plain text", key, "UTF-8");
        assertNotEquals("\u4e2d\u6587 plain text", cipher);
        // The cipher works on zero-padded blocks: the padding comes back as NUL characters.
        assertEquals("\u4e2d\u6587 plain text", AesCrypto.decrypt(cipher, key, "UTF-8").trim());
        assertEquals("\u4e2d\u6587 plain text", new String(AesCrypto.decryptBytes(cipher.getBytes(), key, "UTF-8"), "UTF-8").trim());
    }
}
