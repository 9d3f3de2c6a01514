/*
 * Encrypts and decrypts with RSA public keys that are built into the code or read from a bundled
 * resource. The constructor loads one key by type and sizes the data blocks from the key size.
 * encrypt handles one string in a single cipher call, and encryptToHex and decryptFromHex split
 * data into blocks through processBlocks and move it as hex. readEncryptedObject decrypts a stream
 * in fixed chunks with a second key and parses the result. publicKey and decryptKey are filled
 * only by loadKey, and the methods return null or throw when the key they need is absent.
 */
package com.calvolia.security;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

    public final String defaultTransform = "RSA/ECB/PKCS1Padding";
    /**
     * These defaults fit a 1024-bit key; the constructor recomputes both from its keysize
     * argument.
     */
    private int maxEncryptBlock = 117;
    private int maxDecryptBlock = 128;
    private int keySize = 1024;
    private String transformation = defaultTransform;
    private PublicKey publicKey = null;
    private PublicKey decryptKey = null;

    public RsaCipher(int keyType, int keysize) {
        loadKey(keyType);
        keySize = keysize;
        // PKCS#1 padding uses 11 bytes of each block, so a 1024-bit key gives 128-byte blocks that
        // hold at most 117 data bytes.
        maxEncryptBlock = keysize / 8 - 11;
        maxDecryptBlock = keysize / 8;
    }

    public void loadKey(int keyType) {
        byte[] key = null;
        // Types 0 and 2 both fill publicKey and the first to succeed keeps it, type 1 fills
        // decryptKey, and any other value loads nothing; a failed load only prints its stack trace
        // and leaves the field null.
        switch (keyType) {
            case 0:
                if (publicKey == null) {
                    // The resource holds an X.509-encoded key; if it cannot be read,
                    // decodePublicKey receives null and publicKey stays null.
                    key = readResource("/res/RSA_512_Public_key@20120618.dat");
                    try {
                        publicKey = decodePublicKey(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                if (decryptKey == null) {
                    try {
                        decryptKey = createPublicKey(
                                "7828956807925354542708352131946700016838372653839518784614737741770587059204837306109977677447831157520399721360028878370546055261102033274312282767938323", "65537");
                    } catch (Exception e) {
                        e.printStackTrace();
                        key = null;
                    }
                }
                break;

            case 2:
                if (publicKey == null) {
                    try {
                        publicKey = createPublicKey("128577589170773079805320178949358825867814632135321344029742920649631508841609263340804277940563013584719180696689688361959820569397138484636643656606809213761199505401099728292274520217092419280681512508672297036297632775527480239512668040207565921570516260544396808350182633920971493217904573082187694685189",
                                "65537");
                    } catch (Exception e) {
                        e.printStackTrace();
                        key = null;
                    }
                }
                break;
        }
    }

    public PublicKey createPublicKey(String modulus, String exponent) throws Exception {
        // Non-decimal text throws NumberFormatException here, and an invalid key spec makes
        // generatePublic throw; both reach the caller.
        BigInteger m1 = new BigInteger(modulus);
        BigInteger e1 = new BigInteger(exponent);

        // 公钥匙
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(m1, e1);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(publicKeySpec);
        return key;
    }

    private byte[] readResource(String filePath) {
        byte[] key = null;
        // 加载到字节数组
        InputStream in = PlatformUtil2.getResourceAsStream2(filePath, true);
        if (in != null) {
            try {
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                // Reads to end of stream in 200 KB chunks; key is set only after the loop
                // finishes, so a read that fails midway leaves it null.
                while (true) {
                    int max = 200 * 1024;
                    byte[] buffer = new byte[max];
                    int length = in.read(buffer);
                    if (length == -1) break;
                    byteout.write(buffer, 0, length);
                }
                key = byteout.toByteArray();
            } catch (FileNotFoundException e) {
                key = null;
            } catch (SecurityException e) {
                MscLogger.log("MSC_LOG", "readAll 1:" + e.getLocalizedMessage());
            } catch (IOException e) {
                MscLogger.log("MSC_LOG", "readAll 2:" + e.getLocalizedMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return key;
    }


    /**
     * 从字节数组中解码出公钥
     */
    private static PublicKey decodePublicKey(byte[] key) throws Exception {
        if (key == null) return null;
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
        return pubKey;
    }

    /**
     * 加密字符串
     */
    public byte[] encrypt(String data) {
        byte[] encryptedData = null;
        if (publicKey == null) return encryptedData;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The string is encoded in the platform default charset and sent through one doFinal
            // call, so input longer than one block allows (117 bytes for a 1024-bit key) makes the
            // cipher throw and null is returned.
            byte[] tempData = data.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedData = cipher.doFinal(tempData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    public Object readEncryptedObject(InputStream stream) {
        Object result = null;
        if (stream != null) { //得到加密的信息
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // decryptKey is set only by loadKey(1); with any other key type init fails and the
                // outer catch returns null.
                cipher.init(Cipher.DECRYPT_MODE, decryptKey);
                byte[] info = new byte[64];
                byte[] orig = null;
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                try {
                    // The stream is consumed in fixed 64-byte chunks, each decrypted on its own
                    // and appended; a chunk that fails to decrypt is skipped without notice.
                    while (stream.read(info, 0, 64) > 0) {
                        try {
                            byte[] temp = cipher.doFinal(info);
                            bOut.write(temp);
                        } catch (Exception e1) {
                        }
                    }
                    orig = bOut.toByteArray();
                    try {
                        bOut.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    if (orig != null) {
                        try {
                            // The joined plaintext is handed to StringUtils.parseXmlBytes, and its
                            // result is what the method returns; a parse failure leaves null.
                            result = StringUtils.parseXmlBytes(orig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public byte[] encryptToHex(byte[] data, String encoding) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
        // Unlike encrypt, exceptions here reach the caller, including InvalidKeyException from
        // init when publicKey was never loaded.
        byte[] _data = toHexString(processBlocks(Cipher.ENCRYPT_MODE, data, publicKey, maxEncryptBlock)).getBytes(encoding);
        return _data;
    }

    public byte[] decryptFromHex(byte[] _data, String encoding) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
        _data = AesCrypto.hexToBytes(new String(_data, encoding));
        // Decryption also uses publicKey and whole key-size blocks; the hex text is converted
        // through AesCrypto.hexToBytes.
        byte[] data = processBlocks(Cipher.DECRYPT_MODE, _data, publicKey, maxDecryptBlock);
        return data;
    }

    private byte[] processBlocks(int opmode, byte[] data, PublicKey key, int maxBlock) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException {
        Cipher cipher = Cipher.getInstance(transformation);
        //使用公钥初始化
        cipher.init(opmode, key);
        //分段处理
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each pass processes the first maxBlock bytes and keeps the rest, and the final remainder
        // of at most maxBlock bytes goes through the last doFinal. With a 1024-bit key, 300 bytes
        // are encrypted as 117, 117 and 66 bytes, giving 384 bytes or 768 hex characters;
        // decrypting those 384 bytes takes three 128-byte blocks.
        while (data.length > maxBlock) {
            byte[] cache = new byte[maxBlock];
            System.arraycopy(data, 0, cache, 0, maxBlock);
            byte[] temp = new byte[data.length - maxBlock];
            //处理后的内容
            byte[] encryptedData = cipher.doFinal(cache);
            out.write(encryptedData);
            System.arraycopy(data, maxBlock, temp, 0, data.length - maxBlock);
            data = temp;
        }
        //最后一段
        out.write(cipher.doFinal(data));
        return out.toByteArray();
    }

    private static String toHexString(byte[] array) {
        // A null array gives an empty string; otherwise the uppercase hex from
        // AesCrypto.bytesToHex is returned.
        if (null == array) return "";
        return AesCrypto.bytesToHex(array);
    }



}
