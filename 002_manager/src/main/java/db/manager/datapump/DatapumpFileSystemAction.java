/*
 * Moves a Data Pump file through the local or mounted file system. Each instance is fixed to one
 * server-side path chosen by DatapumpFileActionFactory, and every operation copies to or from that
 * path, or deletes it.
 */
package db.manager.datapump;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

class DatapumpFileSystemAction implements DatapumpFileActionIF {

	/**
	 * Logs under the factory's category, not this class's own.
	 */
	private static final Logger LOGGER = Logger.getLogger(DatapumpFileActionFactory.class);

	private final Path serverSideFile;

	public DatapumpFileSystemAction(Path serverSideFile) {
		this.serverSideFile = serverSideFile;
		LOGGER.debug(String.format("New instance of FileSystemdatapumpAction(serverSideFile %s) created", serverSideFile.toString()));
	}

	@Override
	public void sendToServer(Path source) throws IOException {
		// REPLACE_EXISTING overwrites a file already at the server path instead of failing.
		Files.copy(source, this.serverSideFile, StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void getFromServer(Path target) throws IOException {
		Files.copy(this.serverSideFile, target, StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void deleteFromServer() throws IOException {
		// Succeeds silently when the file is already gone.
		Files.deleteIfExists(this.serverSideFile);
	}

}
