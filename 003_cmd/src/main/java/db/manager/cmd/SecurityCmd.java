package db.manager.cmd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class of database password manager.</br>
 * Encrypts and decrypts with a file path
 *
 */
public class SecurityCmd {

	/**
	 * Key used for encryption/decryption.
	 */
	private static final String KEY = "<ENCRYPTION_KEY>";

	/**
	 * Initialization vector of the files written before each encryption drew its own nonce; they
	 * are still decrypted with it.
	 */
	private static final String IVECTOR = "DBmanagerIvector";

	/**
	 * Length of the random nonce that each encryption draws and writes before the ciphertext.
	 */
	private static final int NONCE_LEN = 12;

	/**
	 * Algorithm used for encryption/decryption.
	 */
	private static final String ALGO = "AES/GCM/NoPadding";

	/**
	 * Tag length used for encryption/decryption.
	 */
	private static final int TAG_LEN = 128;

	/**
	 * Return a secret key using the specified parameters.
	 * 
	 * @param key
	 *            is the key used for encryption
	 *
	 * @return the secret key
	 * @throws UnsupportedEncodingException
	 */
	private static SecretKeySpec getSecretKey(final String key) throws UnsupportedEncodingException {

		// AES accepts only 16, 24 or 32 key bytes, so KEY must have one of those UTF-8 byte
		// lengths or init throws InvalidKeyException.
		return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8.name()), "AES");
	}

	/**
	 * Encrypts the password with key and a random nonce, which is written before the ciphertext.
	 * 
	 * @param key
	 *            is the key
	 * @param value
	 *            is the value to encrypt
	 * 
	 * @return the encrypted password
	 *
	 * @throws RuntimeException
	 *             in case of Exception
	 */
	private static String encrypt(String key, String value) {

		try {
			// GCM must never use a nonce twice with the same key, so each encryption draws its
			// own. Decryption must use the same key, nonce and 128-bit tag length, or the tag
			// check in decrypt fails.
			byte[] nonce = new byte[NONCE_LEN];
			new SecureRandom().nextBytes(nonce);
			GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LEN, nonce);

			SecretKeySpec skeySpec = getSecretKey(key);

			Cipher cipher = Cipher.getInstance(ALGO);

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, gcmParameterSpec);

			// GCM appends the 16-byte tag to the ciphertext, and the nonce comes first. A 10-byte
			// password gives 38 bytes, which is 52 Base64 characters.
			byte[] encrypted = cipher.doFinal(value.getBytes());
			byte[] nonceAndEncrypted = Arrays.copyOf(nonce, NONCE_LEN + encrypted.length);
			System.arraycopy(encrypted, 0, nonceAndEncrypted, NONCE_LEN, encrypted.length);

			return Base64.getEncoder().encodeToString(nonceAndEncrypted);

		} catch (UnsupportedEncodingException | InvalidKeyException | InvalidAlgorithmParameterException
				| IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException
				| NoSuchPaddingException ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Decrypts the password with key, initial vector and value.
	 * 
	 * @param key
	 *            is the key
	 * @param initVector
	 *            is the initVector, or null when the nonce comes first in encrypted, as encrypt
	 *            writes it
	 * @param encrypted
	 *            is the encrypted password
	 * 
	 * @return the clear password
	 * 
	 * @throws RuntimeException
	 *             in case of Exception
	 */
	private static String decrypt(String key, String initVector, String encrypted) {

		try {

			byte[] bytes = Base64.getDecoder().decode(encrypted);
			int offset = initVector == null ? NONCE_LEN : 0;
			GCMParameterSpec gcmParameterSpec = initVector == null ? new GCMParameterSpec(TAG_LEN, bytes, 0, NONCE_LEN)
					: new GCMParameterSpec(TAG_LEN, initVector.getBytes(StandardCharsets.UTF_8.name()));

			SecretKeySpec skeySpec = getSecretKey(key);

			Cipher cipher = Cipher.getInstance(ALGO);

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, gcmParameterSpec);

			// A file that was altered or encrypted with another key fails the tag check with
			// AEADBadTagException, a BadPaddingException, and is rethrown as RuntimeException.
			byte[] original = cipher.doFinal(bytes, offset, bytes.length - offset);

			return new String(original);

		} catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Decrypts the clear password</br>
	 * Uses the class constants for other parameters.
	 * 
	 * @param path
	 *            is the path of file containing the password
	 * @return clear password
	 * @throws IOException
	 */
	public static String decrypt(Path path) throws IOException {

		byte[] bytes = Files.readAllBytes(path);
		// The basic Base64 decoder rejects line breaks, so the file must hold only the encoded
		// text with no trailing newline, as main writes it.
		String cryptedPwd = new String(bytes, StandardCharsets.UTF_8);

		try {
			return decrypt(KEY, null, cryptedPwd);
		} catch (RuntimeException ex) {
			// A file written before each encryption drew its own nonce
			return decrypt(KEY, IVECTOR, cryptedPwd);
		}
	}

	/**
	 * The main() method of the SecurityCmd class encrypts the clear password and saves the encrypted password.
	 * 
	 * @param args
	 *            -the path of file containing the password and the password
	 * @throws IOException
	 *             thrown by Files.write(), if can't access to the file, or write into it
	 *
	 */
	public static void main(String[] args) throws IOException {

		// args[0] is the output file and args[1] the clear password. Fewer than two arguments
		// throws ArrayIndexOutOfBoundsException.
		String path = args[0];
		String pwd = args[1];

		String crypted = encrypt(KEY, pwd);

		// Files.write creates or truncates the file and adds no newline, which decrypt(Path)
		// relies on.
		Files.write(Paths.get(path), crypted.getBytes());
	}
}
