package db.manager.datapump;

import java.nio.file.Path;

public class DatapumpFileActionFactory {

	private DatapumpFileActionFactory() {
	}

	public static DatapumpFileActionIF getDatapumpAction(String serverTargetFolder, String item) {
		if (serverTargetFolder.toLowerCase().startsWith("ftp://")) {
			return new DatapumpFtpAction(serverTargetFolder, item);
		} else {
			return new DatapumpFileSystemAction(Path.of(serverTargetFolder, item));
		}
	}

}
