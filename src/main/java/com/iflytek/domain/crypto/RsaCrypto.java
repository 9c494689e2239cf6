/*
 * RSA with PKCS#1 v1.5 padding in ECB mode, processing data chunk by chunk because one RSA
 * operation handles at most one modulus-sized block. loadPublicKey turns key text into a
 * PublicKey; encrypt and decrypt share doFinal and differ only in chunk size.
 */
package com.iflytek.domain.crypto;

import com.iflytek.common.util.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密，按密钥长度分块
 */
public class RsaCrypto {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * 读取Base64编码的X.509公钥（可带PEM头尾行）
	 */
	public static PublicKey loadPublicKey(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		// Strips any PEM header and footer lines and every whitespace character, so only the
		// encoded body reaches ByteCodec.
		String text = new String(bos.toByteArray(), "UTF-8").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] der = ByteCodec.decode(text.getBytes("UTF-8"));
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	public static byte[] encrypt(Key key, byte[] data) throws Exception {
		// PKCS#1 v1.5 padding takes 11 bytes of each block: a 2048-bit key gives 256-byte blocks
		// and 245-byte plaintext chunks, and each chunk comes out as one full 256-byte block.
		return doFinal(Cipher.ENCRYPT_MODE, key, data, blockSize(key) - 11);
	}

	public static byte[] decrypt(Key key, byte[] data) throws Exception {
		// Ciphertext is read in whole blocks, so its length must be a multiple of the block size.
		return doFinal(Cipher.DECRYPT_MODE, key, data, blockSize(key));
	}

	private static int blockSize(Key key) {
		// Rounds the modulus bit length up to whole bytes, e.g. 1024 bits gives 128.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] doFinal(int mode, Key key, byte[] data, int step) throws Exception {
		// One Cipher serves every chunk because doFinal resets it after each call; empty data
		// skips the loop and yields an empty array.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += step) {
			out.write(cipher.doFinal(data, i, Math.min(step, data.length - i)));
		}
		return out.toByteArray();
	}
}
