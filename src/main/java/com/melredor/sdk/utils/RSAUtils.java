/*
 * Wraps JCA RSA operations on Base64 text keys: PKCS#1 v1.5 encryption and decryption, MD5withRSA
 * signing and verification, and key pair generation. Keys move between the methods as Base64 of
 * their encoded forms, X.509 for public keys and PKCS#8 for private keys, which is what
 * generateKeys' getters produce and what the other methods parse. Data longer than one RSA block
 * is handled block by block. rsaPublicKeyEncrypt sizes its plaintext blocks from keySize, while
 * decrypt reads fixed 128-byte ciphertext blocks, so the two only fit together with a 1024-bit
 * key. Depending on the method, failures are either thrown to the caller or mapped to "", null or
 * false.
 */
package com.melredor.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    /**
     * Sets key generation and the block sizes of rsaPrivateKeyDecrypt and rsaPublicKeyEncrypt, but
     * not decrypt's fixed 128-byte buffer; 1024 bits gives 128-byte ciphertext blocks.
     */
    private static int keySize = 1024;

    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    public static String decrypt(String data, String privateKeyStr, String charSet) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyStr));
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        InputStream ins = new ByteArrayInputStream(Base64.decode(data));
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        // One 1024-bit RSA ciphertext block is 128 bytes. For example, 256 decoded bytes are
        // decrypted as two blocks, and the two plaintexts are joined before charSet decoding.
        byte[] buf = new byte[128];

        while (true) {
            int readCount = ins.read(buf);
            if (readCount == -1) {
                byte[] decryptedData = writer.toByteArray();
                return new String(decryptedData, charSet);
            }

            byte[] block;

            // doFinal(byte[]) uses the whole array, so a short final read is copied into an array
            // of exact size. A ciphertext whose length is not a multiple of 128 then fails in
            // doFinal, and the exception reaches the caller.
            if (128 == readCount) {
                block = buf;
            } else {
                block = new byte[readCount];

                for (int i = 0; i < readCount; ++i) {
                    block[i] = buf[i];
                }
            }

            // Each block gets its own doFinal, because the cipher handles one RSA block per
            // operation.
            writer.write(cipher.doFinal(block));
        }
    }

    public static String encrypt(String data, String publicKey, String charSet) {
        try {
            //base64编码的公钥
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            byte[] decoded = Base64.decode(publicKey);
            PublicKey pubKey =
                    keyFactory.generatePublic(
                            new X509EncodedKeySpec(decoded));
            //RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // A single doFinal: plaintext longer than the key size in bytes minus 11 (117 for 1024
            // bits) throws, and the catch returns "".
            return Base64.encode(cipher.doFinal(data.getBytes(charSet)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Map generateKeys() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        keyPairGen.initialize(keySize);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // Keys are stored under the fixed names that getPrivateKey and getPublicKey read back; a
        // map missing a name makes those getters throw NullPointerException.
        Map keyMap = new HashMap(2);
        keyMap.put("RSAPublicKey", publicKey);
        keyMap.put("RSAPrivateKey", privateKey);
        return keyMap;
    }

    public static String getPrivateKey(Map keyMap) {
        Key key = (Key) keyMap.get("RSAPrivateKey");
        // getEncoded gives PKCS#8 bytes for an RSA private key and X.509 bytes for a public key,
        // which match the specs that decrypt, sign, encrypt and verify parse.
        return Base64.encode(key.getEncoded());
    }

    public static String getPublicKey(Map keyMap) {
        Key key = (Key) keyMap.get("RSAPublicKey");
        return Base64.encode(key.getEncoded());
    }

    public static String rsaPrivateKeyDecrypt(RSAPrivateKey privateKey, byte[] content) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The ciphertext is cut into keySize/8 = 128-byte blocks; splitArray zero-fills a short
        // last block up to that size.
        byte[][] arrays = splitArray(content, keySize / 8);
        int blockCount = arrays.length;

        for (int index = 0; index < blockCount; ++index) {
            byte[] array = arrays[index];
            bos.write(cipher.doFinal(array));
        }

        byte[] decrypted = bos.toByteArray();
        // Decodes with the platform default charset, unlike decrypt, which takes a charSet.
        return new String(decrypted);
    }

    public static String rsaPublicKeyEncrypt(String publicKey, String content) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] buf = Base64.decode(publicKey);
        X509EncodedKeySpec keySpe = new X509EncodedKeySpec(buf);
        KeyFactory fact = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pubKey = fact.generatePublic(keySpe);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Blocks are cut from the encoded bytes: a character may take more than one byte.
        byte[] bytes = content.getBytes();
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so 1024 bits allows 117 plaintext
        // bytes. For example, 300 bytes go out as blocks of 117, 117 and 66, producing 384
        // ciphertext bytes.
        int blockSize = keySize / 8 - 11;

        for (int offset = 0; offset < bytes.length; offset += blockSize) {
            bos.write(cipher.doFinal(bytes, offset, Math.min(blockSize, bytes.length - offset)));
        }

        return Base64.encode(bos.toByteArray());
    }

    /**
     * Returns null on any failure, including a key that cannot be decoded or parsed.
     */
    public static String sign(String content, String privateKey, String charSet) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(priKey);
            signature.update(content.getBytes(charSet));
            byte[] signed = signature.sign();
            return Base64.encode(signed);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[][] splitArray(byte[] data, int len) {
        // Example: 300 bytes with len 128 give fullBlocks 2 and remainder 44, so three arrays.
        // Empty data gives no arrays, and len 0 throws ArithmeticException.
        int fullBlocks = data.length / len;
        int remainder = data.length % len;
        int extraBlock = 0;
        if (remainder != 0) {
            extraBlock = 1;
        }

        byte[][] arrays = new byte[fullBlocks + extraBlock][];

        for (int i = 0; i < fullBlocks + extraBlock; ++i) {
            // Every array is len bytes long, so the last one holds the remainder bytes followed by
            // zeros.
            byte[] arr = new byte[len];
            if (i == fullBlocks + extraBlock - 1 && remainder != 0) {
                System.arraycopy(data, i * len, arr, 0, remainder);
            } else {
                System.arraycopy(data, i * len, arr, 0, len);
            }

            arrays[i] = arr;
        }

        return arrays;
    }

    public static String[] splitString(String string, int len) {
        // Counts like splitArray, but the last chunk is only remainder characters long; for
        // example, "abcde" with len 2 gives "ab", "cd" and "e".
        int fullBlocks = string.length() / len;
        int remainder = string.length() % len;
        int extraBlock = 0;
        if (remainder != 0) {
            extraBlock = 1;
        }

        String[] strings = new String[fullBlocks + extraBlock];

        for (int i = 0; i < fullBlocks + extraBlock; ++i) {
            String str;
            if (i == fullBlocks + extraBlock - 1 && remainder != 0) {
                str = string.substring(i * len, i * len + remainder);
            } else {
                str = string.substring(i * len, i * len + len);
            }

            strings[i] = str;
        }

        return strings;
    }

    public static boolean verify(String content, String sign, String publicKey, String charSet) {
        try {
            //base64编码的公钥
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            byte[] decoded = Base64.decode(publicKey);
            PublicKey pubKey =
                    keyFactory.generatePublic(
                            new X509EncodedKeySpec(decoded));
            //MD5签名
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(charSet));
            //验签
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
