package com.solsadex.basic.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Binary FTP transfers of single files, through the JDK's ftp: URL handler.
 */
public class FTPUtil {

	/**
	 * Suffix asking the ftp: URL handler for a binary transfer.
	 */
	private static final String BINARY_TYPE = ";type=i";

	/**
	 * @param username user name
	 * @param password password
	 * @param host server host name
	 * @param folder folder on the server
	 * @return ftp://username:password@host/folder
	 */
	public static String buildURL(String username, String password, String host, String folder) {
		return String.format("ftp://%s:%s@%s/%s", username, password, host, folder);
	}

	/**
	 * Downloads a file, replacing target.
	 *
	 * @param uri ftp URL of the file
	 * @param target local file
	 * @throws IOException on a transfer failure
	 */
	public static void get(String uri, Path target) throws IOException {
		try (InputStream in = new URL(uri + BINARY_TYPE).openConnection().getInputStream()) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Uploads a local file, replacing the remote one.
	 *
	 * @param uri ftp URL of the file
	 * @param source local file
	 * @throws IOException on a transfer failure
	 */
	public static void put(String uri, Path source) throws IOException {
		try (InputStream in = Files.newInputStream(source)) {
			put(uri, in);
		}
	}

	/**
	 * Uploads a stream's content, replacing the remote file.
	 *
	 * @param uri ftp URL of the file
	 * @param in content to upload
	 * @throws IOException on a transfer failure
	 */
	public static void put(String uri, InputStream in) throws IOException {
		try (OutputStream out = new URL(uri + BINARY_TYPE).openConnection().getOutputStream()) {
			in.transferTo(out);
		}
	}

	private FTPUtil() {
	}
}
