// Stand-in for the engine's light-app context converter: RSA encryption with a key pair made when the process starts.
package com.kingdee.abi.publish.lapp.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

public class UserContextConverter {
	public static class RSAEncryptUtils {
		private static final KeyPair KEY_PAIR = newKeyPair();

		public static String encryptByPublicKey(String text) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, KEY_PAIR.getPublic());
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		private static KeyPair newKeyPair() {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				return generator.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
