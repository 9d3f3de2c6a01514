/*
 * Encrypts and decrypts strings with AES in ECB mode, moving ciphertext as uppercase hex text.
 * crypt zero-pads the input to a block boundary and runs the cipher with the raw key bytes as the
 * key. encrypt hex-encodes the output of crypt. decrypt hex-decodes its input, runs crypt and
 * strips the trailing zero characters that the padding left.
 */
package com.calvolia.security;


import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密类
 * 加密使用十六进制加密返回字符串
 * 解密采用十六进制解密返回字符串
 */
public class AesCrypto {
    //加密模式、解密模式, 现在认为只有这两种模式
    private static int encryptMode = 1;
    /**
     * The values 1 and 2 equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE, which crypt passes
     * straight to Cipher.init.
     */
    private static int decryptMode = 2;

    /**
     * 使用AES进行加密
     *
     * @param str       被加密的数据
     * @param deriveKey 密钥
     * @param encoding  字符表示方式
     * @return 返回AES十六进制加密后的字符串 加密失败返回空字符串
     */
    public static String encrypt(String str, String deriveKey, String encoding) throws UnsupportedEncodingException {
        return encodeHex(crypt(encryptMode, str.getBytes(encoding), deriveKey.getBytes(encoding)));
    }

    /**
     * 十六进制解密
     *
     * @param str       密文字符串
     * @param deriveKey 密钥
     * @param encoding  字符表示方式
     * @return 解密后的明文字符串
     */
    public static String decrypt(String str, String deriveKey, String encoding) throws IOException {
        return stripZeroPadding(new String(crypt(decryptMode, decodeHex(str), deriveKey.getBytes(encoding)), encoding));
    }

    /**
     * 去除补齐时填充的尾部零字符
     */
    private static String stripZeroPadding(String s) {
        int end = s.length();
        // Trailing NUL characters are dropped, so a plaintext that itself ended in NULs loses them
        // too.
        while (end > 0 && s.charAt(end - 1) == '\0') {
            end--;
        }
        return s.substring(0, end);
    }

    public static byte[] decryptBytes(byte[] b, String deriveKey, String encoding) throws IOException {
        // The bytes are read as hex text in the platform default charset, and unlike decrypt no
        // zero padding is stripped.
        byte[] par = hexToBytes(new String(b));
        return crypt(decryptMode, par, deriveKey.getBytes(encoding));
    }

    /**
     * 转换成十六进制字符串
     *
     * @param bytes 二进制字节数组
     * @return 十六进制字符串
     */
    private static String encodeHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            return bytesToHex(bytes);
        }
    }

    /**
     * 转换成二进制字节数组
     *
     * @param Hexstring 十六进制字符串
     * @return 二进制字节数组
     */
    private static byte[] decodeHex(String Hexstring) throws IOException {
        return hexToBytes(Hexstring);
    }

    /**
     * AES加密算法
     * 将16字节密钥转换成密钥
     *
     * @param deriveKey 密钥
     */
    private static byte[] crypt(int cryptMode, byte[] content, byte[] deriveKey) {
        int length = content.length;
        if (length % 16 != 0) {
            // NoPadding needs whole 16-byte blocks, so short input is zero-filled up to a multiple
            // of 32: 20 bytes become 32 and 40 become 64, while 48 bytes are left as they are.
            byte[] newContent = new byte[((length / 32) + 1) * 32];
            System.arraycopy(content, 0, newContent, 0, length);
            content = newContent;
        }
        SecretKeySpec keySpec = new SecretKeySpec(deriveKey, "AES"); //AES
        byte[] result;
        try {
            Cipher _enc = Cipher.getInstance("AES/ECB/NoPadding");
            // The key byte length must suit AES (16, 24 or 32 bytes); otherwise init throws and
            // crypt returns null.
            _enc.init(cryptMode, keySpec);
            result = _enc.doFinal(content);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 将给定字符转换成二进制
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() < 1) {
            return null;
        } else {
            // Each pair of hex digits becomes one byte, so "0AFF" gives {10, -1}; a trailing odd
            // digit is ignored and non-hex text throws NumberFormatException.
            byte[] result = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length() / 2; i++) {
                result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return result;
        }
    }

    /**
     * 将字节数组转换成十六进制字符串
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xff gives the unsigned value, so byte -1 prints as "FF" and 10 is
            // padded to "0A".
            String plainText = Integer.toHexString(0xff & b[i]);
            if (plainText.length() == 1) {
                plainText = "0" + plainText;
            }
            buffer.append(plainText.toUpperCase());
        }
        return buffer.toString();
    }

}
