/*
 * Encodes a string by shifting its UTF-8 bytes with the key's bytes, then writing unpadded
 * URL-safe Base64; a null or empty key gives plain Base64.
 */
package kd.bos.mservice.abi.ai.harness;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 紧凑编码：值的 UTF-8 字节按密钥逐字节循环移位，再转为不带填充的 URL 安全 Base64。
 * 没有密钥时只做 Base64。
 */
public class CompactCodec {

    public static String encode(String key, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] shift = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        // Byte addition wraps modulo 256. The key repeats, so with a 3-byte key the fourth value
        // byte is shifted by the first key byte again.
        for (int i = 0; i < bytes.length && shift.length > 0; i++) {
            bytes[i] += shift[i % shift.length];
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
