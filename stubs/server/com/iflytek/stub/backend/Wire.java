// Stand-in for the app's backend server (not available here): the wire protocol helpers —
// RSA in blocks, Base64, MD5 sign, multipart and query parsing.
package com.iflytek.stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

final class Wire {
    private Wire() {
    }

    static PrivateKey loadPrivateKey(File pem) throws Exception {
        String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    static KeyPair newSessionKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    static String encrypt(Key key, String text) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8), blockSize(key) - 11));
    }

    static String decrypt(Key key, String base64) throws Exception {
        return new String(rsa(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(base64), blockSize(key)), StandardCharsets.UTF_8);
    }

    private static int blockSize(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] rsa(int mode, Key key, byte[] data, int step) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += step) {
            out.write(cipher.doFinal(data, i, Math.min(step, data.length - i)));
        }
        return out.toByteArray();
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Text parts of a multipart/form-data body, by name. */
    static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> parts = new LinkedHashMap<String, String>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) {
                continue;
            }
            String value = chunk.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(m.group(1), value);
        }
        return parts;
    }

    /** Query of a config GET: values are raw text except CJK, which the client sends as GBK %XX. */
    static Map<String, String> parseQuery(String rawQuery) throws Exception {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "GBK"));
                }
            }
        }
        return query;
    }
}
