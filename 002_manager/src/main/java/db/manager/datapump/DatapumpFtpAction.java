/*
 * Moves a Data Pump file over FTP by handing one fixed file URI to FTPUtil for each upload or
 * download. The URI is built once in the constructor from a folder URI and a file name. Deleting
 * does not remove the remote file: it overwrites the file with empty content through the same
 * upload call.
 */
package db.manager.datapump;

import com.solsadex.basic.ftp.FTPUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.log4j.Logger;

class DatapumpFtpAction implements DatapumpFileActionIF {

	private static final Logger LOGGER = Logger.getLogger(DatapumpFtpAction.class);

	private final String ftpFileURI;

	/**
	 * Builds the folder URL from the credentials, host and folder with FTPUtil.buildURL, then
	 * continues like the two-argument constructor.
	 */
	DatapumpFtpAction(String username, String password, String host, String serverSideFolder, String filename) {
		this(FTPUtil.buildURL(username, password, host, serverSideFolder), filename);
	}

	DatapumpFtpAction(String ftpFolderURI, String filename) {
		this.ftpFileURI = ftpFolderURI + "/" + filename;
		// credentials embedded in the URI are masked before logging
		String loggableURI = ftpFolderURI == null ? null : ftpFolderURI.replaceAll("//[^/@]*@", "//***@");
		LOGGER.debug(String.format("New instance of %s(%s, %s)", DatapumpFtpAction.class.getName(), loggableURI, filename));
	}

	@Override
	public void sendToServer(Path source) throws IOException {
		FTPUtil.put(this.ftpFileURI, source);
	}

	@Override
	public void getFromServer(Path target) throws IOException {
		FTPUtil.get(this.ftpFileURI, target);
	}

	@Override
	public void deleteFromServer() throws IOException {
		// the remote file is emptied by uploading zero bytes over it
		try (InputStream is = new ByteArrayInputStream("".getBytes())) {
			FTPUtil.put(this.ftpFileURI, is);
		}
	}

}
