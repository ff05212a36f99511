package nl.raldarel.bics2.common.access.config.type;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A password; it is stored and carried AES-encrypted and Base64-encoded.
 */
public final class Password {

	/** The key of this installation (16, 24 or 32 characters), the system property bics2.passwordKey; the server encrypts with the same key. */
	private static final SecretKeySpec KEY = new SecretKeySpec(System.getProperty("bics2.passwordKey", "BICS2-config-key").getBytes(StandardCharsets.US_ASCII), "AES");

	private final String encrypted;

	private Password(String encrypted) {
		this.encrypted = encrypted;
	}

	public static Password empty() {
		// An empty password is stored encrypted as well, so getPlainText works on it.
		return fromPlainText("");
	}

	public static Password fromPlainText(String plainText) {
		byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8));
		return new Password(BaseEncoding.base64().encode(cipherText));
	}

	/** @throws IllegalArgumentException if the text does not decrypt */
	static Password fromEncrypted(String encrypted) {
		Password password = new Password(encrypted);
		// Decrypts once so that text which does not decrypt fails here, not at first use.
		password.getPlainText();
		return password;
	}

	String getEncrypted() {
		return encrypted;
	}

	public String getPlainText() {
		return new String(crypt(Cipher.DECRYPT_MODE, BaseEncoding.base64().decode(encrypted)), StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] input) {
		try {
			// A new Cipher per call, since a Cipher instance is not thread-safe.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// A wrong key, bad padding or a bad block length all become IllegalArgumentException.
			// So does bad Base64 from the decode in getPlainText.
			throw new IllegalArgumentException("invalid password: " + e.getMessage(), e);
		}
	}
}
