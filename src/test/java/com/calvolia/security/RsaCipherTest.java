package com.calvolia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class RsaCipherTest {
    /** The program holds public keys only, so what can be checked is the splitting into key-sized blocks. */
    @Test
    public void longDataIsEncryptedBlockByBlockIntoHex() throws Exception {
        RsaCipher cipher = new RsaCipher(2, 1024);
        byte[] data = new byte[200];
        Arrays.fill(data, (byte) 'a');
        String hex = new String(cipher.encryptToHex(data, "UTF-8"), "UTF-8");
        // 200 bytes: one block of 117 and one of 83, each giving 128 bytes of cipher text.
        assertEquals(2 * 128 * 2, hex.length());
        assertNotEquals(hex.substring(0, 256), hex.substring(256));
        assertEquals(128, cipher.encrypt("short").length);
    }
}
